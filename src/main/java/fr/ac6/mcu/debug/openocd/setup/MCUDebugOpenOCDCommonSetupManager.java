package fr.ac6.mcu.debug.openocd.setup;

import fr.ac6.mcu.debug.MCUDebugPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * OPEN OCD setup shared by every launch configuration
 * 
 */
public class MCUDebugOpenOCDCommonSetupManager {

	/**
	 * OPEN OCD scripts folder, relative to the debug plugin resource location
	 */
	public static final String OPENOCD_SCRIPTS_DIR = "openocd";

	/**
	 * @param launchConfig
	 *            launch config; the common setup is the same for every one
	 */
	public MCUDebugOpenOCDCommonSetupManager(ILaunchConfiguration launchConfig) {
	}

	/**
	 * 
	 * @return the reference OPEN OCD scripts repository, or null if the plugin resources cannot be
	 *         located
	 */
	public File getReferenceOpenOCDScriptRepository() {
		try {
			return new File(MCUDebugPlugin.getResourceLocation(), OPENOCD_SCRIPTS_DIR);
		} catch (URISyntaxException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
