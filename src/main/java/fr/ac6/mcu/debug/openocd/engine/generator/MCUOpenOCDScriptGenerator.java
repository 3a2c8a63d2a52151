/*
 * Builds the OpenOCD configuration file for one launch configuration. generate() first resolves
 * the target file and recreates it empty. It then either copies a board script found by the board
 * name, or renders the Velocity template stm32_st_board.vm with a context read from launch
 * attributes. Every failure path returns null; template and I/O errors also queue an error dialog
 * on the UI thread. After success the owning project is refreshed so the file appears in the
 * workspace. The same board-script lookup backs getBackDoorOpenOcdScriptRepository, which gives
 * the folder of a matched board script, or null.
 */
package fr.ac6.mcu.debug.openocd.engine.generator;

import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager;
import fr.ac6.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;
import fr.ac6.mcu.debug.openocd.variables.MCUOpenOCDEnvironmentVariableResolver;
import fr.ac6.mcu.debug.ui.LaunchMessages;
import fr.ac6.mcu.debug.ui.MCUDebuggerTab;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.ITargetPart;
import fr.ac6.mcu.ide.core.Mcu;
import fr.ac6.mcu.utils.files.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * OPEN OCD script generator for STMicroelectronics boards
 * 
 */
public class MCUOpenOCDScriptGenerator implements IMxUOpenOCDScriptGenerator {


	/**
	 * Relative path joined to the plugin resource location by getOpenOCDScriptTemplateRepository;
	 * Velocity's file loader searches this folder for the template name.
	 */
	private static final String OPENOCD_SCRIPT_TEMPLATE_REPOSITORY = MCUDebugOpenOCDCommonSetupManager.OPENOCD_SCRIPTS_DIR + File.separator + "board";
	private static final String OPENOCD_SCRIPT_TEMPLATE = "stm32_st_board.vm";
	/**
	 * Target file; when it is null, getGeneratedOpenOcdScriptFile resolves it from the launch
	 * attribute and stores it here, so later calls reuse the resolved path.
	 */
	private File openOCDScriptFile;
	private ILaunchConfiguration launchConfig;

	@SuppressWarnings("unused")
	private MCUOpenOCDScriptGenerator() {
	}

	/**
	 * Leaves the target file null, so it is resolved from the launch configuration on the first
	 * generate().
	 */
	public MCUOpenOCDScriptGenerator(ILaunchConfiguration configuration) {
		this(configuration, null);
	}

	public MCUOpenOCDScriptGenerator(ILaunchConfiguration configuration, File openOCDScriptFile) {
		this.openOCDScriptFile = openOCDScriptFile;
		this.launchConfig = configuration;
	}

	/**
	 * Generate OPEN OCD script
	 * 
	 * @return OPEN OCD script file
	 */
	@Override
	public File generate() {

		// The target is truncated before any source is chosen, so a later failure leaves an empty
		// file behind; if the file cannot be prepared, nothing else runs.
		File generatedOpenOCDScriptFile = getGeneratedOpenOcdScriptFile();
		if (generatedOpenOCDScriptFile == null)
			return null;
		// A board-specific script takes precedence over the template; only when none is found is
		// the file rendered.
		File backDoorOpenOCDScriptFile = getBackDoorOpenOcdScriptFile();
		if (backDoorOpenOCDScriptFile == null) {
			// The current context class loader is saved so the finally block restores it whatever
			// path leaves the try.
			Thread currentThread = Thread.currentThread();
			ClassLoader ctxCL = currentThread.getContextClassLoader();
			try {
				VelocityContext context = getTemplateContext();
				// A null context means a launch attribute could not be read or the MCU name is
				// unknown; the dialog is queued asynchronously and the empty target file stays.
				if (context == null) {
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							MCUIdePlugin.errorDialog(Display.getDefault().getActiveShell(), LaunchMessages.OpenOcdScriptGenerator_Error_Dialog_Title,
									LaunchMessages.OpenOcdScriptGenerator_Error_InvalidTemplateContext_Dialog_Text, new IOException());
						}
					});

					return null;
				}

				// Using a dedicated null log system to avoid messages from Velocity Engine
				VelocityEngine engine = new VelocityEngine();
				// Velocity logging is routed to its null log system so the engine writes no log
				// output.
				engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");

				// Use the Velocity engine's class loader as thread context class loader
				currentThread.setContextClassLoader(engine.getClass().getClassLoader());

				// The loader path must be set before init(), since the engine reads its properties
				// when it initializes.
				engine.setProperty("file.resource.loader.path", getOpenOCDScriptTemplateRepository().getAbsolutePath());
				engine.init();

				// Try-with-resources closes the writer, so the merged text is flushed to disk
				// before the project refresh below.
				try (PrintWriter writer = new PrintWriter(generatedOpenOCDScriptFile)) {
					engine.mergeTemplate(getOpenOCDScriptTemplateFile(), "UTF-8", context, writer);
				}

			} catch (ResourceNotFoundException e) {
				// Each Velocity failure maps to its own message; these specific catches come
				// before the general VelocityException one, which handles initialization problems.
				popupErrorDialog(e, LaunchMessages.OpenOcdScriptGenerator_Error_MissingTemplate_Dialog_Text);
				return null;

			} catch (ParseErrorException e) {
				popupErrorDialog(e, LaunchMessages.OpenOcdScriptGenerator_Error_InvalidTemplate_Dialog_Text);
				return null;

			} catch (MethodInvocationException e) {
				popupErrorDialog(e, LaunchMessages.OpenOcdScriptGenerator_Error_InvalidTemplate_Dialog_Text);
				return null;

			} catch (VelocityException e) {
				popupErrorDialog(e, LaunchMessages.OpenOcdScriptGenerator_Error_VelocityInitialization_Dialog_Text);
				return null;

			} catch (URISyntaxException e) {
				// A bad resource location URI and file access errors share the I/O access message.
				popupErrorDialog(e, LaunchMessages.OpenOcdScriptGenerator_Error_IOAccess_Dialog_Text);
				return null;

			} catch (IOException e) {
				popupErrorDialog(e, LaunchMessages.OpenOcdScriptGenerator_Error_IOAccess_Dialog_Text);
				return null;
			} finally {
				// Restore context classloader of TH.
				currentThread.setContextClassLoader(ctxCL);
			}
		} else {
			try {
				// The board script is copied under the target's own name and folder, so callers
				// always get the same path whichever source filled it.
				FileUtils.copyFileInto(backDoorOpenOCDScriptFile, generatedOpenOCDScriptFile.getName(), generatedOpenOCDScriptFile.getParentFile());
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy turns the result into null, which also skips the refresh below.
				generatedOpenOCDScriptFile = null;
			}
		}

		// Force refresh of the 'project' in order to make the new OpenOCD config file we created visible in the
		// IDE's explorer
		if (generatedOpenOCDScriptFile != null) {
			IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(launchConfig);
			if (project != null) {
				try {
					// DEPTH_ONE refreshes the project and its direct members; a refresh failure is
					// ignored, as the file is already written.
					project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
				} catch (CoreException ignore) {
				}
			}
		}

		return generatedOpenOCDScriptFile;
	}

	/**
	 * 
	 * @return OPEN OCD script template repository
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public File getOpenOCDScriptTemplateRepository() throws URISyntaxException, IOException {
		// Throws if the plugin resource location cannot be resolved; generate() reports either
		// exception through the I/O access dialog.
		return new File(MCUDebugPlugin.getResourceLocation(), OPENOCD_SCRIPT_TEMPLATE_REPOSITORY);
	}

	/**
	 * 
	 * @return OPEN OCD script template file
	 */
	public String getOpenOCDScriptTemplateFile() {
		return OPENOCD_SCRIPT_TEMPLATE;
	}

	/**
	 * Runs asynchronously on the display thread, so the calling thread is not blocked and the
	 * dialog is parented to the active workbench window's shell.
	 */
	private void popupErrorDialog(final Exception e, final String errorMsg) {

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				MCUIdePlugin.errorDialog(shell, LaunchMessages.OpenOcdScriptGenerator_Error_Dialog_Title, errorMsg, e);
			}
		});
	}

	private File getGeneratedOpenOcdScriptFile() {
		// Resolve the local config file, then recreate it empty
		if (openOCDScriptFile == null) {
			try {
				// An empty default is passed to the resolver when the attribute is unset; a
				// CoreException leaves the file null, and the method then returns null.
				String scriptPath = launchConfig.getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT",
						"");
				MCUOpenOCDEnvironmentVariableResolver resolver = new MCUOpenOCDEnvironmentVariableResolver();
				openOCDScriptFile = resolver.resolveScriptPath(launchConfig, scriptPath);
			} catch (CoreException e) {
				// Ignore
			}
		}

		if (openOCDScriptFile == null)
			return null;

		// The parent folders are created first because createNewFile does not create missing
		// directories.
		openOCDScriptFile.getParentFile().mkdirs();

		try {

			// Delete then create yields an empty file; createNewFile returns false if a file
			// exists again at that path, and the method then returns null.
			FileUtils.delete(openOCDScriptFile.toPath());

			if (!openOCDScriptFile.createNewFile())
				return null;
			return openOCDScriptFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public File getBackDoorOpenOcdScriptRepository() {
		File backDoorOpenOCDScriptFile = getBackDoorOpenOcdScriptFile();
		if (backDoorOpenOCDScriptFile != null) {
			return backDoorOpenOCDScriptFile.getParentFile();
		}
		return null;
	}

	/**
	 * Search order: the "openocd" folder under the additional location first, then the "st_board"
	 * repository unless the launch uses legacy script mode. Names match case-insensitively, so
	 * board "MyBoard" finds "myboard.cfg". An empty or unreadable board name returns null.
	 */
	private File getBackDoorOpenOcdScriptFile() {
		File openOCDScriptFile = null;

		String boardName = null;
		try {
			// On CoreException the name stays null, which skips both searches.
			boardName = launchConfig.getAttribute("DEBBUGER_BOARD_NAME", "");
		} catch (CoreException e) {
		}

		// Look for a configuration file for a given board
		if (boardName != null && !boardName.isEmpty()) {
			File scriptRepository = new File(MCUIdePlugin.getAdditionalFile(), "openocd");

			openOCDScriptFile = IMxUOpenOCDScriptGenerator.lookForOpenOcdScript(boardName, scriptRepository);
			if (openOCDScriptFile != null)
				return openOCDScriptFile;

			// Look for openocd scripts 'st_board' files if not in legacy mode
			if (!MCUDebuggerTab.isOpenOcdScriptLegacy(launchConfig)) {
				scriptRepository = getOpenOCDBoardScriptRepository();
				openOCDScriptFile = IMxUOpenOCDScriptGenerator.lookForOpenOcdScript(boardName, scriptRepository);
			}
		}
		return openOCDScriptFile;
	}

	/**
	 * Get the template context
	 * 
	 * @return the context used to generate the OpenOCD script files from templates
	 */
	public VelocityContext getTemplateContext() {

		String boardName = null;
		Mcu mcu = null;
		ITargetPart.DebugInterface debugIF = null;
		ITargetPart.DebugDevice debugDEV = null;
		Double debugIFFrequency = null;
		Boolean isShareableDeviceAllowed = null;
		IOPENOCDLaunchConfigurationConstants.ResetMode resetMode = null;
		Boolean isLowPowerModeAllowed = null;
		Boolean isWatchdogStopWhenHaltedAllowed = null;

		try {
			boardName = launchConfig.getAttribute("DEBBUGER_BOARD_NAME", "");

			// The MCU is looked up by name in the IDE resources; an unknown name leaves it null
			// and ends the method below.
			mcu = MCUIdeResources.getInstance().getMcu(launchConfig.getAttribute("DEBBUGER_MCU_NAME", ""));

			debugIF = ITargetPart.DebugInterface.fromXmlKey(
					launchConfig.getAttribute("fr.ac6.mcu.ide.DBG_INTERFACE", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE));

			// The device attribute is first read as a legacy key and mapped to its current form
			// with getCommon; otherwise it is parsed as a current key, with the default device
			// when the attribute is unset.
			ITargetPart.DebugDeviceLegacy debugDEVLegacy = ITargetPart.DebugDeviceLegacy.fromXmlKey(launchConfig.getAttribute("fr.ac6.mcu.ide.DBG_DEVICE", ""));

			if (debugDEVLegacy != null)
				debugDEV = debugDEVLegacy.getCommon();
			else {
				debugDEV = ITargetPart.DebugDevice.fromXmlKey(
						launchConfig.getAttribute("fr.ac6.mcu.ide.DBG_DEVICE", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE));
			}

			// Frequency and flags are stored as strings in the launch configuration and parsed
			// here; Boolean.parseBoolean gives false for any text other than "true", ignoring
			// case.
			debugIFFrequency = Double.parseDouble(launchConfig.getAttribute("fr.ac6.mcu.ide.DBG_INTERFACE_FREQUENCY",
					IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE_FREQUENCY));
			isShareableDeviceAllowed = Boolean.parseBoolean(launchConfig.getAttribute("fr.ac6.mcu.ide.DBG_DEVICE_SHAREABLE_ALLOWED",
					IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE_SHAREABLE_ALLOWED));
			resetMode = IOPENOCDLaunchConfigurationConstants.ResetMode.fromConfigurationAttributeKey(
					launchConfig.getAttribute("fr.ac6.mcu.ide.DBG_RESET_MODE", IOPENOCDLaunchConfigurationConstants.ResetMode.getDefault().getConfigurationAttributeKey()));
			isLowPowerModeAllowed = Boolean.parseBoolean(launchConfig.getAttribute("fr.ac6.mcu.ide.DBG_LOW_POWER_MODE_ALLOWED",
					IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED));
			isWatchdogStopWhenHaltedAllowed = Boolean.parseBoolean(launchConfig.getAttribute("fr.ac6.mcu.ide.DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED",
					IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED));

		} catch (CoreException e) {
			return null;
		}

		// Without an MCU the template cannot be rendered, so a null context makes generate() show
		// the invalid-context dialog.
		if (mcu == null)
			return null;

		VelocityContext ctx = new VelocityContext();

		// These keys are the variable names the template refers to; renaming one here requires the
		// same change in the .vm file.
		ctx.put("boardName", boardName);
		ctx.put("mcu", mcu);
		ctx.put("dbgInterface", debugIF);
		ctx.put("dbgDevice", debugDEV);
		ctx.put("dbgInterfaceFrequency", debugIFFrequency);
		ctx.put("isShareableDevice", isShareableDeviceAllowed);
		ctx.put("resetMode", resetMode);
		ctx.put("isLowPowerModeAllowed", isLowPowerModeAllowed);
		ctx.put("isWatchdogStopWhenHaltedAllowed", isWatchdogStopWhenHaltedAllowed);

		return ctx;
	}

	/**
	 * 
	 * @return launch configuration
	 */
	public ILaunchConfiguration getLaunchConfig() {
		return launchConfig;
	}

	/**
	 * @return the OPEN OCD environment variable resolver
	 */
	public IMxUOpenOCDEnvironmentVariableResolver getOpenOCDEnvironmentVariableResolver() {
		return new MCUOpenOCDEnvironmentVariableResolver();
	}

	/**
	 * 
	 * @return OPEN OCD board scripts repository
	 */
	@Override
	public File getOpenOCDBoardScriptRepository() {
		// The "st_board" folder under the reference script repository is the second place the
		// board-script search looks, skipped in legacy mode.
		return new File(new MCUDebugOpenOCDCommonSetupManager(launchConfig).getReferenceOpenOCDScriptRepository(), "st_board");
	}

}
