package fr.ac6.mcu.debug.openocd.variables;

import java.io.File;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * OPEN OCD environment variable resolver
 * 
 */
public interface IMxUOpenOCDEnvironmentVariableResolver {

	/**
	 * Resolve the script file path of a launch config
	 * 
	 * @param configuration
	 *            launch config
	 * @param scriptPath
	 *            script path, possibly holding variables; empty for the launch config's local script
	 * @return the script file
	 */
	File resolveScriptPath(ILaunchConfiguration configuration, String scriptPath);
}
