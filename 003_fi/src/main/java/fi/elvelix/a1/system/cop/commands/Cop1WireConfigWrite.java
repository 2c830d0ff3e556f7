package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

/**
 * Command-object for 1-Wire configuration.
 * (CBID: 0x40
 * command length: 2 bytes)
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
public class Cop1WireConfigWrite extends CopV1Command implements ICop1WireConfig {

	public Cop1WireConfigWrite() {
		super(2);
		setType(COP_1WIRE_CONFIG_WRITE);
	}
	
	/**
	 * The value is ORed in unshifted, so it must already sit in the 0x03 bits; bits outside the
	 * field are not masked and will set other fields.
	 */
	public void setMode(int mode) {
		m_buffer[1] &= ~0x03;
		m_buffer[1] |= (byte)(mode & 0xff);
	}
	
	/**
	 * Expects the value already shifted into bits 0x0C.
	 */
	public void setSignalling(int signalling) {
		m_buffer[1] &= ~0x0c;
		m_buffer[1] |= (byte)(signalling & 0xff);
	}
	
	public void setLedConfig(int ledConfig) {
		m_buffer[1] &= ~0x10;
		m_buffer[1] |= (byte)(ledConfig & 0xff);
	}
	
	/**
	 * @param reset
	 */
	public void setReset(int reset) {
		m_buffer[1] &= ~0x20;
		m_buffer[1] |= (byte)(reset & 0xff);
	}
	
}
