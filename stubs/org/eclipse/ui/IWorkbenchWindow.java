/*
 * Stand-in for the Eclipse host: a workbench window, reduced to the members the engine calls.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * Workbench window
 * 
 */
public interface IWorkbenchWindow {

	/**
	 * @return the shell of the window
	 */
	Shell getShell();
}
