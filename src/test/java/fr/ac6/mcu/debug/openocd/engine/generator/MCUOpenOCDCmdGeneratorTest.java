/*
 * Checks the OpenOCD argument lists built for debug, run, program and erase from a generated
 * script. Each list is the script file, then -s search folders, then mode arguments. The tests
 * reuse the script test's configuration helper and compare whole lists, so order matters.
 */
package fr.ac6.mcu.debug.openocd.engine.generator;

import static fr.ac6.mcu.debug.openocd.engine.generator.MCUOpenOCDScriptGeneratorTest.configuration;
import static org.junit.Assert.assertEquals;

import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.ide.MCUIdePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MCUOpenOCDCmdGeneratorTest {

	/**
	 * Erase arguments expected after the common ones, and alone when there is no configuration or
	 * script.
	 */
	private static final List<String> ERASE = Arrays.asList("-c init", "-c reset halt", "-c flash erase_sector 0 0 last", "-c exit");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearAdditional() {
		// The additional folder is a system property, so it is cleared to keep it out of later
		// tests.
		System.clearProperty(MCUIdePlugin.ADDITIONAL_PROPERTY);
	}

	private static List<String> concat(List<String> first, String... rest) {
		// Copies first, since the shared Arrays.asList lists are fixed-size and addAll on them
		// would throw.
		List<String> args = new ArrayList<>(first);
		args.addAll(Arrays.asList(rest));
		return args;
	}

	@Test
	public void debugCmdSearchesBoardAdditionalAndReferenceScripts() throws Exception {
		File project = tmp.newFolder("project");
		File additional = tmp.newFolder("additional");
		System.setProperty(MCUIdePlugin.ADDITIONAL_PROPERTY, additional.getPath());
		ILaunchConfiguration configuration = configuration(project, "DEBBUGER_BOARD_NAME=NUCLEO-F401RE");
		File script = new MCUOpenOCDScriptGenerator(configuration).generate();
		String reference = new File(MCUDebugPlugin.getResourceLocation(), "openocd").getPath();

		// Expected search order is project folder, reference st_board, additional openocd folder,
		// then reference root; the pre-init arguments come before the port settings.
		assertEquals(Arrays.asList("-f", "App.cfg", "-s", project.getPath(), "-s", reference + "/st_board", "-s", additional.getPath() + "/openocd", "-s",
				reference, "-c", "echo pre-init", "-c", "gdb_port 3333", "-c", "tcl_port disabled", "-c", "telnet_port disabled"),
				new MCUOpenOCDCmdGenerator(configuration, script).getDebugCmd(new Path("app.elf"), "3333", new String[] { "-c", "echo pre-init" }));
	}

	@Test
	public void runProgramAndEraseFollowCommonArguments() throws Exception {
		File project = tmp.getRoot();
		ILaunchConfiguration configuration = configuration(project, "DEBBUGER_MCU_NAME=STM32F401RETx");
		MCUOpenOCDCmdGenerator generator = new MCUOpenOCDCmdGenerator(configuration, new MCUOpenOCDScriptGenerator(configuration).generate());
		// No board name, so only the project and reference folders are searched.
		List<String> common = Arrays.asList("-f", "App.cfg", "-s", project.getPath(), "-s", new File(MCUDebugPlugin.getResourceLocation(), "openocd").getPath());

		// Run always resets; program converts backslashes to slashes, quotes the path and adds
		// reset only when asked.
		assertEquals(concat(common, "-c", "program \"/my app/app.elf\" verify reset exit"), generator.getRunCmd(new Path("/my app/app.elf"), null));
		assertEquals(concat(common, "-c", "program \"C:/my app/app.elf\" verify reset exit"), generator.getProgramCmd("C:\\my app\\app.elf", true));
		assertEquals(concat(common, "-c", "program \"app.elf\" verify exit"), generator.getProgramCmd("app.elf", false));
		assertEquals(concat(common, ERASE.toArray(new String[0])), generator.getEraseCmd());
	}

	@Test
	public void withoutConfigurationOrScriptOnlyModeArguments() {
		File project = tmp.getRoot();
		assertEquals(ERASE, new MCUOpenOCDCmdGenerator(null, tmp.getRoot()).getEraseCmd());
		// A missing script file drops -f and -s, leaving the given gdb port with tcl and telnet
		// disabled.
		assertEquals(Arrays.asList("-c", "gdb_port 4242", "-c", "tcl_port disabled", "-c", "telnet_port disabled"),
				new MCUOpenOCDCmdGenerator(configuration(project), new File(project, "missing.cfg")).getDebugCmd(null, "4242", null));
	}
}
