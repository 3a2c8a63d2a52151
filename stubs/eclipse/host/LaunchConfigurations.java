/*
 * Stand-in for the Eclipse host: the launch manager and the workspace. It makes real
 * ILaunchConfiguration and IProject objects, answering only the members the engine calls.
 */
package eclipse.host;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Launch configurations of a project folder
 * 
 */
public final class LaunchConfigurations {

	private LaunchConfigurations() {
	}

	/**
	 * @param name
	 *            configuration name
	 * @param attributes
	 *            string attributes of the configuration
	 * @param projectFolder
	 *            folder of the project the configuration is mapped to, or null for none
	 * @return the launch configuration
	 */
	public static ILaunchConfiguration create(String name, Map<String, String> attributes, File projectFolder) {
		IProject project = projectFolder == null ? null : proxy(IProject.class, (self, method, args) -> {
			switch (method.getName()) {
			case "exists":
				return projectFolder.isDirectory();
			case "getLocation":
				return new Path(projectFolder.getAbsolutePath());
			case "getProject":
				return self;
			case "refreshLocal":
				// The stand-in workspace reads the file system directly: nothing to synchronize.
				return null;
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
		return proxy(ILaunchConfiguration.class, (self, method, args) -> {
			switch (method.getName()) {
			case "getName":
				return name;
			case "getAttribute":
				return attributes.containsKey(args[0]) ? attributes.get(args[0]) : args[1];
			case "getMappedResources":
				return project == null ? null : new IResource[] { project };
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}
}
