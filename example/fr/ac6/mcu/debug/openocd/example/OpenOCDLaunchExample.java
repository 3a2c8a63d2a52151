package fr.ac6.mcu.debug.openocd.example;

import fr.ac6.mcu.debug.openocd.engine.generator.MCUOpenOCDCmdGenerator;
import fr.ac6.mcu.debug.openocd.engine.generator.MCUOpenOCDScriptGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import eclipse.host.LaunchConfigurations;

/**
 * The launch part of the plug-in: generates the OpenOCD script of a configuration and prints the
 * OpenOCD command lines that would debug, run, program and erase.
 * <p>
 * Arguments: project folder, configuration name, program file, then attribute=value pairs.
 */
public class OpenOCDLaunchExample {

	/**
	 * @param args
	 *            project folder, configuration name, program file, attribute=value...
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		Map<String, String> attributes = new HashMap<>();
		for (int i = 3; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			attributes.put(pair[0], pair[1]);
		}
		ILaunchConfiguration configuration = LaunchConfigurations.create(args[1], attributes, new File(args[0]));

		File script = new MCUOpenOCDScriptGenerator(configuration).generate();
		if (script == null) {
			System.err.println("No OpenOCD script generated");
			// Show the error dialog, if any, and end once it is closed
			Display display = PlatformUI.getWorkbench().getDisplay();
			while (display.readAndDispatch()) {
			}
			return;
		}
		System.out.println("Script: " + script);
		System.out.println(Files.readString(script.toPath()));

		MCUOpenOCDCmdGenerator generator = new MCUOpenOCDCmdGenerator(configuration, script);
		print("Debug", generator.getDebugCmd(new Path(args[2]), "3333", null));
		print("Run", generator.getRunCmd(new Path(args[2]), null));
		print("Program", generator.getProgramCmd(args[2], true));
		print("Erase", generator.getEraseCmd());
	}

	private static void print(String mode, List<String> args) {
		System.out.println(mode + ": openocd " + args.stream().map(arg -> arg.contains(" ") ? "'" + arg + "'" : arg).collect(Collectors.joining(" ")));
	}
}
