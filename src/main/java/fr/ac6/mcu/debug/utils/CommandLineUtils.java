package fr.ac6.mcu.debug.utils;

/**
 * Command line utilities
 * 
 */
public class CommandLineUtils {

	/**
	 * Make a path one word inside an argument, e.g. "C:\my app\app.elf" gives "\"C:/my app/app.elf\""
	 * 
	 * @param path
	 *            file path
	 * @return the path with forward slashes, in double quotes
	 */
	public static String argPathUnderArg(String path) {
		return "\"" + path.replace('\\', '/') + "\"";
	}
}
