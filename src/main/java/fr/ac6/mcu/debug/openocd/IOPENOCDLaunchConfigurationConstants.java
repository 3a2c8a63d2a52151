package fr.ac6.mcu.debug.openocd;

/**
 * OPEN OCD launch configuration constants
 * 
 */
public interface IOPENOCDLaunchConfigurationConstants {

	/** Default debug interface key */
	String DEFAULT_OPENOCD_INTERFACE = "swd";
	/** Default debug device key */
	String DEFAULT_OPENOCD_DEVICE = "stlink";
	/** Default debug interface frequency, in kHz */
	String DEFAULT_OPENOCD_INTERFACE_FREQUENCY = "4000";
	/** Default: the debug device is not shared with other tools */
	String DEFAULT_OPENOCD_DEVICE_SHAREABLE_ALLOWED = "false";
	/** Default: debug stays possible in low power modes */
	String DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED = "true";
	/** Default: watchdogs stop while the core is halted */
	String DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED = "true";

	/**
	 * Target reset mode
	 * 
	 */
	enum ResetMode {
		SOFTWARE_SYSTEM_RESET("software_system_reset"), HARDWARE_RESET("hardware_reset"), CONNECT_UNDER_RESET("connect_under_reset");

		private final String configurationAttributeKey;

		private ResetMode(String configurationAttributeKey) {
			this.configurationAttributeKey = configurationAttributeKey;
		}

		/**
		 * @return the default reset mode
		 */
		public static ResetMode getDefault() {
			return SOFTWARE_SYSTEM_RESET;
		}

		/**
		 * @return the value of the reset mode in a launch configuration
		 */
		public String getConfigurationAttributeKey() {
			return configurationAttributeKey;
		}

		/**
		 * @param key
		 *            value of a reset mode in a launch configuration
		 * @return the reset mode, or null if the key is unknown
		 */
		public static ResetMode fromConfigurationAttributeKey(String key) {
			for (ResetMode mode : values()) {
				if (mode.configurationAttributeKey.equals(key))
					return mode;
			}
			return null;
		}
	}
}
