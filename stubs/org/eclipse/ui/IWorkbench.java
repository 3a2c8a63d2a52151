/*
 * Stand-in for the Eclipse host: the workbench, reduced to the members the engine calls.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Workbench
 * 
 */
public interface IWorkbench {

	/**
	 * @return the display of the workbench
	 */
	Display getDisplay();

	/**
	 * @return the active workbench window
	 */
	IWorkbenchWindow getActiveWorkbenchWindow();
}
