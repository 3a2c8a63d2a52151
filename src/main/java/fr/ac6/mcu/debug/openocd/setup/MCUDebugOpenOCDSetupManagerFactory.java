package fr.ac6.mcu.debug.openocd.setup;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * OPEN OCD setup manager factory
 * 
 */
public class MCUDebugOpenOCDSetupManagerFactory {

	/**
	 * @param launchConfig
	 *            launch config
	 * @return the OPEN OCD setup manager of the launch config
	 */
	public static MCUDebugOpenOCDCommonSetupManager createOpenOCDSetupManager(ILaunchConfiguration launchConfig) {
		return new MCUDebugOpenOCDCommonSetupManager(launchConfig);
	}
}
