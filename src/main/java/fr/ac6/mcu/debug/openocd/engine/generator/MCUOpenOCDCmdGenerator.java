package fr.ac6.mcu.debug.openocd.engine.generator;

import fr.ac6.mcu.debug.openocd.setup.MCUDebugOpenOCDSetupManagerFactory;
import fr.ac6.mcu.debug.utils.CommandLineUtils;
import fr.ac6.mcu.ide.MCUIdePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * OPEN OCD command line generator
 * 
 */
public class MCUOpenOCDCmdGenerator implements IMxUOpenOCDCmdGenerator {

	/**
	 * Either may be null, in which case every command is built without the common script
	 * arguments.
	 */
	private ILaunchConfiguration launchConfig;
	private File scriptFile;

	@SuppressWarnings("unused")
	private MCUOpenOCDCmdGenerator() {
	}

	public MCUOpenOCDCmdGenerator(ILaunchConfiguration launchConfig, File scriptFile) {
		this.launchConfig = launchConfig;
		this.scriptFile = scriptFile;
	}

	/**
	 * Build and return erase command line
	 * 
	 * @return a list of strings defining command line
	 */
	@Override
	public List<String> getEraseCmd() {
		List<String> args = new ArrayList<>();

		args.addAll(getCommonCmd(launchConfig, scriptFile));

		args.addAll(doGetEraseCmd());

		return args;
	}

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
	@Override
	public List<String> getProgramCmd(String programPath, boolean rebootOnExit) {
		List<String> args = new ArrayList<>();

		args.addAll(getCommonCmd(launchConfig, scriptFile));

		args.addAll(doGetProgramCmd(programPath, rebootOnExit));

		return args;
	}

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
	@Override
	public List<String> getDebugCmd(IPath programPath, String openOCDPort, String[] preInitScriptPaths) {

		List<String> args = new ArrayList<>();

		args.addAll(getCommonCmd(launchConfig, scriptFile));

		// Pre-init entries are added as they are, so each one must already be a complete argument;
		// they go after the common arguments and before the mode-specific commands.
		if (preInitScriptPaths != null && preInitScriptPaths.length > 0)
			args.addAll(Arrays.asList(preInitScriptPaths));

		args.addAll(doGetDebugCmd(openOCDPort));

		return args;

	}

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
	@Override
	public List<String> getRunCmd(IPath programPath, String[] preInitScriptPaths) {

		List<String> args = new ArrayList<>();

		args.addAll(getCommonCmd(launchConfig, scriptFile));

		if (preInitScriptPaths != null && preInitScriptPaths.length > 0)
			args.addAll(Arrays.asList(preInitScriptPaths));

		args.addAll(doGetRunCmd(programPath));

		return args;
	}

	private List<String> doGetDebugCmd(String openOCDPort) {
		List<String> args = new ArrayList<>();

		// Define specific OPEN OCD server ports (gdb, tcl and telnet ports) with -c arguments

		args.add("-c");
		// E.g. port "3333" gives the two arguments "-c" and "gdb_port 3333".
		args.add("gdb_port " + openOCDPort);

		args.add("-c");
		// TCL and telnet servers are disabled so that the GDB port is the only one OpenOCD opens.
		args.add("tcl_port disabled");

		args.add("-c");
		args.add("telnet_port disabled");

		return args;
	}

	private List<String> doGetRunCmd(IPath programPath) {
		// Running is flashing with a reset before exit; the portable form of the path uses forward
		// slashes.
		return doGetProgramCmd(programPath.toPortableString(), true);
	}

	private List<String> doGetProgramCmd(String programPath, boolean rebootOnExit) {
		List<String> args = new ArrayList<>();

		args.add("-c");
		// One argument after -c holds the whole command, e.g. "program <path> verify reset exit",
		// or "program <path> verify exit" when rebootOnExit is false.
		args.add("program " + CommandLineUtils.argPathUnderArg(programPath) + " verify " + (rebootOnExit ? "reset " : "") + "exit");

		return args;
	}

	private List<String> doGetEraseCmd() {

		List<String> args = new ArrayList<>();

		// The target is initialised and halted before the erase, and exit comes last so OpenOCD
		// terminates once the sectors of bank 0 are erased.
		args.add("-c init");
		args.add("-c reset halt");
		args.add("-c flash erase_sector 0 0 last");
		args.add("-c exit");

		return args;
	}

	private List<String> getCommonCmd(ILaunchConfiguration launchConfig, File scriptFile) {

		List<String> args = new ArrayList<>();

		// Check for launch config
		if (launchConfig == null) {
			// An empty list is returned, so callers still get the mode-specific commands without
			// any script or search path.
			return args;
		}

		// Check for script file
		if (scriptFile == null || !scriptFile.exists()) {
			return args;
		}

		String scriptName = scriptFile.getName();
		String openocdScriptsLocation = getOpenOCDScriptRepository().getAbsolutePath();
		String stBoardScriptsLocation = scriptFile.getParentFile().getAbsolutePath();

		// A new script generator is created on every call; nothing is cached.
		File backDoorRepository = getOpenOCDScriptGenerator(launchConfig).getBackDoorOpenOcdScriptRepository();

		// -f gets only the file name, so OpenOCD finds it through the -s directories; the script's
		// own folder comes first, and the reference repository comes last.
		args.add("-f");
		args.add(scriptName);

		args.add("-s");
		args.add(stBoardScriptsLocation);

		if (backDoorRepository != null) {
			args.add("-s");
			args.add(backDoorRepository.getAbsolutePath());
		}

		if (MCUIdePlugin.hasAdditional()) {
			args.add("-s");
			args.add(new File(MCUIdePlugin.getAdditionalFile(), "openocd").getAbsolutePath());
		}

		args.add("-s");
		args.add(openocdScriptsLocation);

		return args;
	}

	/**
	 * 
	 * @return the OPEN OCD scripts repository location
	 */
	@Override
	public File getOpenOCDScriptRepository() {

		// A new setup manager is created for each call.
		return MCUDebugOpenOCDSetupManagerFactory.createOpenOCDSetupManager(launchConfig).getReferenceOpenOCDScriptRepository();
	}


	/**
	 * @param configuration
	 *            launch configuration
	 * @return the OPEN OCD script generator
	 */
	public IMxUOpenOCDScriptGenerator getOpenOCDScriptGenerator(ILaunchConfiguration configuration) {
		return new MCUOpenOCDScriptGenerator(configuration);
	}
}
