package fr.ac6.mcu.debug.openocd.engine.generator;

import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * OPEN OCD script generator
 * 
 */
public interface IMxUOpenOCDScriptGenerator {

	/**
	 * Generate OPEN OCD script
	 * 
	 * @return OPEN OCD script file
	 */
	File generate();

	/**
	 * 
	 * @return OPEN OCD board scripts repository
	 */
	File getOpenOCDBoardScriptRepository();

	/**
	 * 
	 * @return OPEN OCD back door board scripts repository
	 */
	File getBackDoorOpenOcdScriptRepository();

	/**
	 * Get launch config. related script file
	 * 
	 * @param launchConfig
	 *            launch config
	 * 
	 * @return the script file, or null if the project is missing
	 */
	public static File getLocalScriptFile(ILaunchConfiguration launchConfig) {

		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(launchConfig);
		// The project must still exist on disk; a deleted project yields null rather than a path
		// inside it.
		if (project != null && project.exists())
			return getLocalScriptFile(project, launchConfig.getName());
		return null;
	}

	/**
	 * Get launch config. related script file
	 * 
	 * @param project
	 *            project holding the script file
	 * @param launchConfigName
	 *            launch config name
	 * @return the script file, or null if the project or the name is missing
	 */
	public static File getLocalScriptFile(IProject project, String launchConfigName) {
		if (project == null || !project.exists() || launchConfigName == null || launchConfigName.isEmpty())
			return null;

		// The file sits directly in the project folder and is named after the launch
		// configuration, e.g. "App Debug" gives "<project location>/App Debug.cfg".
		return new File(project.getLocation().toFile(), launchConfigName + ".cfg");
	}

	/**
	 * Look for a board script (case-insensitive "boardName.cfg") in a repository
	 * 
	 * @param boardName
	 *            board name
	 * @param scriptRepository
	 *            repository to search
	 * @return the script file, or null if not found
	 */
	public static File lookForOpenOcdScript(String boardName, File scriptRepository) {
		if (scriptRepository.exists()) {
			for (File scriptFile : scriptRepository.listFiles()) {
				// Case-insensitive, so board "Foo" matches "foo.CFG"; the first match in listing
				// order wins.
				if (scriptFile.getName().equalsIgnoreCase(boardName + ".cfg")) {
					return scriptFile;
				}
			}
		}
		return null;
	}
}
