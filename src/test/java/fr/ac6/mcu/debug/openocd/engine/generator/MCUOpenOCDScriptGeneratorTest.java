/*
 * Checks OpenOCD script generation: rendering the template from launch attributes, copying a board
 * script from the additional or reference folders, reporting failures in an error dialog, and
 * locating local and board scripts. Configurations are named App and mapped to a temporary project
 * folder, so the default generated script is App.cfg there.
 */
package fr.ac6.mcu.debug.openocd.engine.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.ac6.mcu.debug.ui.LaunchMessages;
import fr.ac6.mcu.debug.ui.MCUDebuggerTab;
import fr.ac6.mcu.ide.MCUIdePlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eclipse.host.LaunchConfigurations;

public class MCUOpenOCDScriptGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearAdditional() {
		// Keeps the additional folder property set by one test from reaching the next.
		System.clearProperty(MCUIdePlugin.ADDITIONAL_PROPERTY);
	}

	/**
	 * @return a configuration "App" of the project folder, with "key=value" attributes
	 */
	static ILaunchConfiguration configuration(File project, String... attributes) {
		Map<String, String> map = new HashMap<>();
		for (String attribute : attributes) {
			// Splits at the first '=' only, so a value may itself hold '='.
			String[] pair = attribute.split("=", 2);
			map.put(pair[0], pair[1]);
		}
		return LaunchConfigurations.create("App", map, project);
	}

	private static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	@Test
	public void generatesScriptFromTemplate() throws IOException {
		File project = tmp.getRoot();
		File script = new File(project, "cfg/board.cfg");
		script.getParentFile().mkdirs();
		// Old content that the generated script must replace.
		Files.writeString(script.toPath(), "old");

		// The legacy device key stlink-v2-1 is expected to map to the hla stlink, the frequency
		// 1800.5 to give adapter speed 1800, and TRUE to count as true; low power and watchdog
		// keep their true defaults.
		File generated = new MCUOpenOCDScriptGenerator(configuration(project, "fr.ac6.mcu.ide.OPENOCD_SCRIPT=${ProjDirPath}/cfg/board.cfg",
				"DEBBUGER_MCU_NAME=STM32F401RETx", "fr.ac6.mcu.ide.DBG_DEVICE=stlink-v2-1", "fr.ac6.mcu.ide.DBG_INTERFACE=jtag",
				"fr.ac6.mcu.ide.DBG_INTERFACE_FREQUENCY=1800.5", "fr.ac6.mcu.ide.DBG_DEVICE_SHAREABLE_ALLOWED=TRUE")).generate();

		assertEquals(script, generated);
		String text = read(script);
		// Each expected line is matched with its newline so a longer line cannot pass for it.
		for (String line : new String[] { "source [find interface/stlink.cfg]", "transport select hla_jtag", "set SHAREABLE_DEVICE 1",
				"set ENABLE_LOW_POWER 1", "set STOP_WATCHDOG 1", "source [find target/stm32f4x.cfg]", "adapter speed 1800" })
			assertTrue(line, text.contains(line + "\n"));
		assertFalse(text.contains("old"));
	}

	@Test
	public void rendersResetConfigOfEachResetMode() throws IOException {
		// Each reset mode key with the reset_config line expected to end the script.
		String[][] modes = { { "software_system_reset", "reset_config none" }, { "hardware_reset", "reset_config srst_only srst_nogate" },
				{ "connect_under_reset", "reset_config srst_only srst_nogate connect_assert_srst" } };
		for (String[] mode : modes) {
			File script = new MCUOpenOCDScriptGenerator(configuration(tmp.getRoot(), "DEBBUGER_MCU_NAME=STM32F103RBTx", "fr.ac6.mcu.ide.DBG_DEVICE=stlink-dap",
					"fr.ac6.mcu.ide.DBG_RESET_MODE=" + mode[0], "fr.ac6.mcu.ide.DBG_LOW_POWER_MODE_ALLOWED=false")).generate();
			String text = read(script);
			assertTrue(text, text.endsWith("\n" + mode[1] + "\n"));
			// With no interface attribute the default swd joins the dapdirect prefix; low power
			// false renders as 0.
			assertTrue(text.contains("transport select dapdirect_swd\n") && text.contains("set ENABLE_LOW_POWER 0\n"));
		}
	}

	@Test
	public void copiesBoardScriptUnlessLegacy() throws IOException {
		File project = tmp.getRoot();
		MCUOpenOCDScriptGenerator generator = new MCUOpenOCDScriptGenerator(
				configuration(project, "DEBBUGER_BOARD_NAME=nucleo-f401re", "DEBBUGER_MCU_NAME=STM32F401RETx"));
		File boardScripts = generator.getOpenOCDBoardScriptRepository();

		// The lower-case board name still selects NUCLEO-F401RE.cfg, copied unchanged, and the
		// folder it came from is reported as the back door repository.
		assertEquals(read(new File(boardScripts, "NUCLEO-F401RE.cfg")), read(generator.generate()));
		assertEquals(boardScripts, generator.getBackDoorOpenOcdScriptRepository());

		generator = new MCUOpenOCDScriptGenerator(configuration(project, "DEBBUGER_BOARD_NAME=nucleo-f401re", "DEBBUGER_MCU_NAME=STM32F401RETx",
				MCUDebuggerTab.OPENOCD_SCRIPT_LEGACY + "=true"));
		// In legacy mode the script comes from the template, headed by board and MCU names, and no
		// repository is reported.
		assertTrue(read(generator.generate()).startsWith("# nucleo-f401re (STM32F401RETx)"));
		assertNull(generator.getBackDoorOpenOcdScriptRepository());
	}

	@Test
	public void copiesBoardScriptOfAdditionalFolderFirst() throws IOException {
		File additionalScripts = tmp.newFolder("additional", "openocd");
		Files.writeString(new File(additionalScripts, "NUCLEO-F401RE.cfg").toPath(), "# additional board\n");
		// The property names the folder above openocd, which holds the board scripts.
		System.setProperty(MCUIdePlugin.ADDITIONAL_PROPERTY, additionalScripts.getParent());
		MCUOpenOCDScriptGenerator generator = new MCUOpenOCDScriptGenerator(configuration(tmp.newFolder("project"), "DEBBUGER_BOARD_NAME=NUCLEO-F401RE",
				MCUDebuggerTab.OPENOCD_SCRIPT_LEGACY + "=true"));

		// The additional board script is copied even in legacy mode.
		assertEquals("# additional board\n", read(generator.generate()));
		assertEquals(additionalScripts, generator.getBackDoorOpenOcdScriptRepository());
	}

	/**
	 * Run the display's event loop, and close the error dialog it opens
	 * 
	 * @return the title and the labels of the dialog
	 */
	private static String closeErrorDialog() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		StringBuilder text = new StringBuilder();
		// Queued after the dialog, so it runs in the dialog's own event loop
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible()) {
					collectText(shell, text);
					shell.close();
				}
			}
		});
		// Dispatches until no event is pending, which is after the dialog has been closed and its
		// text collected.
		while (display.readAndDispatch()) {
		}
		return text.toString();
	}

	private static void collectText(Control control, StringBuilder text) {
		// Depth-first: a shell's title comes before its labels, and a shell, being a Composite, is
		// also walked for children.
		if (control instanceof Shell)
			text.append(((Shell) control).getText()).append('\n');
		if (control instanceof Label)
			text.append(((Label) control).getText()).append('\n');
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren())
				collectText(child, text);
		}
	}

	@Test
	public void reportsUnknownMcuAndMissingTemplate() throws IOException {
		// An unknown MCU gives no script and an invalid template context dialog.
		assertNull(new MCUOpenOCDScriptGenerator(configuration(tmp.getRoot(), "DEBBUGER_MCU_NAME=STM32X")).generate());
		String dialog = closeErrorDialog();
		assertTrue(dialog, dialog.startsWith(LaunchMessages.OpenOcdScriptGenerator_Error_Dialog_Title + "\n"));
		assertTrue(dialog, dialog.contains(LaunchMessages.OpenOcdScriptGenerator_Error_InvalidTemplateContext_Dialog_Text));

		// Overrides the template name with one that does not exist to reach the missing template
		// error.
		MCUOpenOCDScriptGenerator generator = new MCUOpenOCDScriptGenerator(configuration(tmp.getRoot(), "DEBBUGER_MCU_NAME=STM32F401RETx")) {
			@Override
			public String getOpenOCDScriptTemplateFile() {
				return "missing.vm";
			}
		};
		assertNull(generator.generate());
		dialog = closeErrorDialog();
		assertTrue(dialog, dialog.contains(LaunchMessages.OpenOcdScriptGenerator_Error_MissingTemplate_Dialog_Text));
		// The failed merge leaves no open handle on the script file
		File script = new File(tmp.getRoot(), "App.cfg").getCanonicalFile();
		// Linux only: each entry of /proc/self/fd links to a file this process holds open.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(script, fd.getCanonicalFile());
	}

	@Test
	public void findsLocalAndBoardScripts() throws IOException {
		File project = tmp.getRoot();
		// The local script is App.cfg in the project folder; null when the folder is absent, there
		// is no project, or the name is empty.
		assertEquals(new File(project, "App.cfg"), IMxUOpenOCDScriptGenerator.getLocalScriptFile(configuration(project)));
		assertNull(IMxUOpenOCDScriptGenerator.getLocalScriptFile(configuration(new File(project, "deleted"))));
		assertNull(IMxUOpenOCDScriptGenerator.getLocalScriptFile(configuration(null)));
		assertNull(IMxUOpenOCDScriptGenerator.getLocalScriptFile(LaunchConfigurations.create("", new HashMap<>(), project)));

		File script = tmp.newFile("Board.CFG");
		// Matches name plus .cfg ignoring case, so BOARD finds Board.CFG; another name or a
		// missing folder gives null.
		assertEquals(script, IMxUOpenOCDScriptGenerator.lookForOpenOcdScript("BOARD", project));
		assertNull(IMxUOpenOCDScriptGenerator.lookForOpenOcdScript("Other", project));
		assertNull(IMxUOpenOCDScriptGenerator.lookForOpenOcdScript("Board", new File(project, "missing")));
	}
}
