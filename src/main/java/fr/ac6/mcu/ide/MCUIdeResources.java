package fr.ac6.mcu.ide;

import fr.ac6.mcu.ide.core.Mcu;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * MCU IDE resources
 * 
 */
public class MCUIdeResources {

	/**
	 * Data file of the known MCUs: one "MCU name=OpenOCD target script" line each
	 */
	private static final String MCUS_FILE = "mcus.properties";

	private static MCUIdeResources instance;

	private final Properties mcus = new Properties();

	private MCUIdeResources() {
		try (InputStream in = MCUIdeResources.class.getResourceAsStream(MCUS_FILE)) {
			mcus.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return the IDE resources
	 */
	public static synchronized MCUIdeResources getInstance() {
		if (instance == null)
			instance = new MCUIdeResources();
		return instance;
	}

	/**
	 * @param name
	 *            MCU name
	 * @return the MCU, or null if it is unknown
	 */
	public Mcu getMcu(String name) {
		String target = mcus.getProperty(name);
		return target == null ? null : new Mcu(name, target);
	}
}
