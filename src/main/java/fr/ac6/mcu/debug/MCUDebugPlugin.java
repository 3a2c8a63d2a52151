package fr.ac6.mcu.debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * MCU debug plug-in
 * 
 */
public class MCUDebugPlugin {

	/**
	 * Resources folder, relative to this class's package
	 */
	private static final String RESOURCES_DIR = "resources";

	/**
	 * 
	 * @return the debug plug-in resources folder
	 * @throws URISyntaxException
	 * @throws IOException
	 *             if the resources folder is missing
	 */
	public static File getResourceLocation() throws URISyntaxException, IOException {
		URL url = MCUDebugPlugin.class.getResource(RESOURCES_DIR);
		if (url == null)
			throw new FileNotFoundException(RESOURCES_DIR);
		return new File(url.toURI());
	}
}
