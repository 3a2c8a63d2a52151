/*
 * Holds the script generator's error dialog texts, loaded from a message bundle when the class is
 * first used.
 */
package fr.ac6.mcu.debug.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Launch messages
 * 
 */
public class LaunchMessages extends NLS {

	private static final String BUNDLE_NAME = "fr.ac6.mcu.debug.ui.messages";

	public static String OpenOcdScriptGenerator_Error_Dialog_Title;
	public static String OpenOcdScriptGenerator_Error_InvalidTemplateContext_Dialog_Text;
	public static String OpenOcdScriptGenerator_Error_MissingTemplate_Dialog_Text;
	public static String OpenOcdScriptGenerator_Error_InvalidTemplate_Dialog_Text;
	public static String OpenOcdScriptGenerator_Error_VelocityInitialization_Dialog_Text;
	public static String OpenOcdScriptGenerator_Error_IOAccess_Dialog_Text;

	static {
		// Fills each public static String field from the bundle entry whose key equals the field
		// name, so renaming a field needs the same key change.
		NLS.initializeMessages(BUNDLE_NAME, LaunchMessages.class);
	}

	private LaunchMessages() {
	}
}
