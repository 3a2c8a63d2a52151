/*
 * Turns a configuration's OpenOCD script path into a file: an empty path means the local script,
 * and any other path has the project variable replaced by the project folder.
 */
package fr.ac6.mcu.debug.openocd.variables;

import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.engine.generator.IMxUOpenOCDScriptGenerator;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * OPEN OCD environment variable resolver: ${ProjDirPath} stands for the project folder
 * 
 */
public class MCUOpenOCDEnvironmentVariableResolver implements IMxUOpenOCDEnvironmentVariableResolver {

	/**
	 * Project folder variable
	 */
	public static final String PROJ_DIR_PATH = "${ProjDirPath}";

	@Override
	public File resolveScriptPath(ILaunchConfiguration configuration, String scriptPath) {
		if (scriptPath.isEmpty())
			return IMxUOpenOCDScriptGenerator.getLocalScriptFile(configuration);

		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		// Without a mapped project the variable stays in the path; e.g.
		// "${ProjDirPath}/cfg/board.cfg" in project /work/p gives /work/p/cfg/board.cfg.
		if (project != null)
			scriptPath = scriptPath.replace(PROJ_DIR_PATH, project.getLocation().toOSString());
		return new File(scriptPath);
	}
}
