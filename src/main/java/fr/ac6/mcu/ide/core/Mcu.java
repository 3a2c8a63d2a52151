package fr.ac6.mcu.ide.core;

/**
 * MCU known by the IDE
 * 
 */
public class Mcu {

	private final String name;
	private final String target;

	/**
	 * @param name
	 *            MCU name, e.g. STM32F401RETx
	 * @param target
	 *            OpenOCD target script name, e.g. stm32f4x
	 */
	public Mcu(String name, String target) {
		this.name = name;
		this.target = target;
	}

	/**
	 * @return the MCU name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the OpenOCD target script name, without its ".cfg" extension
	 */
	public String getTarget() {
		return target;
	}
}
