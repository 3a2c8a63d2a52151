package fr.ac6.mcu.ide;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * MCU IDE plug-in
 * 
 */
public class MCUIdePlugin {

	/**
	 * Plug-in identifier
	 */
	public static final String PLUGIN_ID = "fr.ac6.mcu.ide";

	/**
	 * System property naming the additional board files folder
	 */
	public static final String ADDITIONAL_PROPERTY = PLUGIN_ID + ".additional";

	/**
	 * 
	 * @return the additional board files folder, or null if none is set
	 */
	public static File getAdditionalFile() {
		String additional = System.getProperty(ADDITIONAL_PROPERTY);
		return additional == null ? null : new File(additional);
	}

	/**
	 * 
	 * @return true if the additional board files folder exists
	 */
	public static boolean hasAdditional() {
		File additional = getAdditionalFile();
		return additional != null && additional.exists();
	}

	/**
	 * Open an error dialog
	 * 
	 * @param shell
	 *            parent shell, may be null
	 * @param title
	 *            dialog title
	 * @param message
	 *            dialog message
	 * @param e
	 *            exception shown as the error details
	 */
	public static void errorDialog(Shell shell, String title, String message, Exception e) {
		ErrorDialog.openError(shell, title, message, new Status(IStatus.ERROR, PLUGIN_ID, e.getLocalizedMessage(), e));
	}
}
