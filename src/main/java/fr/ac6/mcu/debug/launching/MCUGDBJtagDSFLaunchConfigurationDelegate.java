package fr.ac6.mcu.debug.launching;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * MCU GDB JTAG DSF launch configuration delegate
 * 
 */
public class MCUGDBJtagDSFLaunchConfigurationDelegate {

	/**
	 * Get launch config. related project
	 * 
	 * @param configuration
	 *            launch config
	 * @return the project of the first mapped resource, or null if there is none
	 */
	public static IProject getProject(ILaunchConfiguration configuration) {
		try {
			IResource[] resources = configuration.getMappedResources();
			if (resources != null && resources.length > 0)
				return resources[0].getProject();
		} catch (CoreException e) {
			// No mapped resource
		}
		return null;
	}
}
