package fr.ac6.mcu.utils.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * File utilities
 * 
 */
public class FileUtils {

	/**
	 * Delete a file, if it exists
	 * 
	 * @param path
	 *            file path
	 * @throws IOException
	 */
	public static void delete(Path path) throws IOException {
		Files.deleteIfExists(path);
	}

	/**
	 * Copy a file into a folder, replacing a file already there
	 * 
	 * @param file
	 *            file to copy
	 * @param name
	 *            name of the copy
	 * @param folder
	 *            destination folder
	 * @throws IOException
	 */
	public static void copyFileInto(File file, String name, File folder) throws IOException {
		Files.copy(file.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
