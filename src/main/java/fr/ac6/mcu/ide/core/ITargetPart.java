package fr.ac6.mcu.ide.core;

/**
 * Target part debug settings
 * 
 */
public interface ITargetPart {

	/**
	 * Debug interface; its key is the transport name OpenOCD gives it
	 * 
	 */
	enum DebugInterface {
		SWD("swd"), JTAG("jtag");

		private final String xmlKey;

		private DebugInterface(String xmlKey) {
			this.xmlKey = xmlKey;
		}

		/**
		 * @return the key of the interface in launch and board files
		 */
		public String getXmlKey() {
			return xmlKey;
		}

		/**
		 * @param xmlKey
		 *            key of an interface
		 * @return the interface, or null if the key is unknown
		 */
		public static DebugInterface fromXmlKey(String xmlKey) {
			for (DebugInterface debugInterface : values()) {
				if (debugInterface.xmlKey.equals(xmlKey))
					return debugInterface;
			}
			return null;
		}
	}

	/**
	 * ST-LINK debug device; its key names its OpenOCD interface script
	 * 
	 */
	enum DebugDevice {
		/** ST-LINK/V2, V2-1 and V3 through the high level adapter driver */
		ST_LINK("stlink", "hla"),
		/** ST-LINK/V2 (from firmware V2J24), V2-1 and V3 through the direct DAP driver */
		ST_LINK_DAP("stlink-dap", "dapdirect");

		private final String xmlKey;
		private final String transport;

		private DebugDevice(String xmlKey, String transport) {
			this.xmlKey = xmlKey;
			this.transport = transport;
		}

		/**
		 * @return the key of the device in launch and board files
		 */
		public String getXmlKey() {
			return xmlKey;
		}

		/**
		 * @return the OpenOCD transport prefix of the device, to which the interface key is
		 *         appended
		 */
		public String getTransport() {
			return transport;
		}

		/**
		 * @param xmlKey
		 *            key of a device
		 * @return the device, or null if the key is unknown
		 */
		public static DebugDevice fromXmlKey(String xmlKey) {
			for (DebugDevice debugDevice : values()) {
				if (debugDevice.xmlKey.equals(xmlKey))
					return debugDevice;
			}
			return null;
		}
	}

	/**
	 * Debug device under an older key
	 * 
	 */
	enum DebugDeviceLegacy {
		ST_LINK_V2("stlink-v2", DebugDevice.ST_LINK), ST_LINK_V2_1("stlink-v2-1", DebugDevice.ST_LINK);

		private final String xmlKey;
		private final DebugDevice common;

		private DebugDeviceLegacy(String xmlKey, DebugDevice common) {
			this.xmlKey = xmlKey;
			this.common = common;
		}

		/**
		 * @return the device that the older key now stands for
		 */
		public DebugDevice getCommon() {
			return common;
		}

		/**
		 * @param xmlKey
		 *            older key of a device
		 * @return the legacy device, or null if the key is unknown
		 */
		public static DebugDeviceLegacy fromXmlKey(String xmlKey) {
			for (DebugDeviceLegacy debugDevice : values()) {
				if (debugDevice.xmlKey.equals(xmlKey))
					return debugDevice;
			}
			return null;
		}
	}
}
