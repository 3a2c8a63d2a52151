package fr.ac6.mcu.debug.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * MCU debugger launch configuration tab
 * 
 */
public class MCUDebuggerTab {

	/**
	 * Launch configuration attribute: "true" when the OpenOCD script is generated in legacy mode
	 */
	public static final String OPENOCD_SCRIPT_LEGACY = "fr.ac6.mcu.ide.OPENOCD_SCRIPT_LEGACY";

	/**
	 * @param launchConfig
	 *            launch config
	 * @return true if the OpenOCD script is generated in legacy mode
	 */
	public static boolean isOpenOcdScriptLegacy(ILaunchConfiguration launchConfig) {
		try {
			return Boolean.parseBoolean(launchConfig.getAttribute(OPENOCD_SCRIPT_LEGACY, "false"));
		} catch (CoreException e) {
			return false;
		}
	}
}
