/*
 * Stand-in for the Eclipse host: the workbench is the default SWT display with one window, whose
 * shell is made on first use, on the display's thread.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Workbench access
 * 
 */
public final class PlatformUI {

	private static Shell shell;

	private static final IWorkbenchWindow WINDOW = () -> {
		if (shell == null || shell.isDisposed())
			shell = new Shell(Display.getDefault());
		return shell;
	};

	private static final IWorkbench WORKBENCH = new IWorkbench() {
		@Override
		public Display getDisplay() {
			return Display.getDefault();
		}

		@Override
		public IWorkbenchWindow getActiveWorkbenchWindow() {
			return WINDOW;
		}
	};

	private PlatformUI() {
	}

	/**
	 * @return the workbench
	 */
	public static IWorkbench getWorkbench() {
		return WORKBENCH;
	}
}
