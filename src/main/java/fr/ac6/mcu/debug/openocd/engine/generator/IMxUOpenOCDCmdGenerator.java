package fr.ac6.mcu.debug.openocd.engine.generator;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * OPEN OCD command line generator
 * 
 */
public interface IMxUOpenOCDCmdGenerator {

	/**
	 * Build and return GDB server start command line
	 * 
	 * @param programPath
	 *            Elf executable program file path to be run
	 * @param openOCDPort
	 *            GDB server port
	 * @param preInitScriptPaths
	 *            OPEN OCD extra specific scripts to be executed before init command
	 * 
	 * @return a list of strings defining command line
	 */
	List<String> getDebugCmd(IPath programPath, String openOCDPort, String preInitScriptPaths[]);

	/**
	 * Build and return run command line
	 * 
	 * @param programPath
	 *            Binary executable program file path to be run
	 * @param preInitScriptPaths
	 *            OPEN OCD extra specific scripts to be executed before init command
	 * 
	 * @return a list of strings defining command line
	 */
	List<String> getRunCmd(IPath programPath, String preInitScriptPaths[]);


	/**
	 * Build and return erase command line
	 * 
	 * @return a list of strings defining command line
	 */
	List<String> getEraseCmd();

	/**
	 * Build and return flash command line
	 * 
	 * @param programPath
	 *            Binary executable program file path to be flashed
	 * @param rebootOnExit
	 *            true if the device must be reset after flashing the program, false otherwise
	 * 
	 * @return a list of strings defining command line
	 */
	List<String> getProgramCmd(String programPath, boolean rebootOnExit);

	/**
	 * 
	 * @return the OpenOCD scripts repository
	 */
	File getOpenOCDScriptRepository();


}
