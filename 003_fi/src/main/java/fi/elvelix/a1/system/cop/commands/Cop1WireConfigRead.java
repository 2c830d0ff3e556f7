package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

/**
 * Command-object for 1-Wire configuration
 * (CBID: 0x41
 * response length: 3 bytes)
 * 
 * Config bits:
 *   0x03 = Operating mode
 *   0x0C = Signalling
 *   0x10 = LED config
 *   0x20 = Reset config
 * 
 * @see CopV1Command
 * @see ICop1WireConfig
 */
public class Cop1WireConfigRead extends CopV1Command implements ICop1WireConfig{
	private int m_config;
	
	public Cop1WireConfigRead(){
		super(3);
		setType(COP_1WIRE_CONFIG_READ);
	}
	
	/**
	 * @return the mode
	 */
	public int getMode() {
		return m_config & 0x03;
	}

	/**
	 * @return the signalling
	 */
	public int getSignalling() {
		return m_config & 0x0c;
	}

	/**
	 * @return the led cofig
	 */
	public int getLedConfig() {
		return m_config & 0x10;
	}
	
	/**
	 * @return the reset config
	 */
	public int getReset() {
		return m_config & 0x20;
	}

	public void parseResponse(byte[] bytes) {
		// Sign extension of the byte does not affect the masks used by the getters, which use only
		// the low six bits.
		m_config = (int)bytes[2];
	}

}
