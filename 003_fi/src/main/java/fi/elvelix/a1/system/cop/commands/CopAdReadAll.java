package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.io.AdInput;

/**
 * Command for AD-Read from Cop
 *
 */
public class CopAdReadAll extends CopV1Command {
	private int m_adCount;
	private int m_pwrCount;
	private byte[] response;

	public CopAdReadAll(boolean resetCyclicFlag, int adCount,
			int pwrCount) {
		//Four header bytes and 18 bytes for each channel
		super(4 + (18 * (adCount + pwrCount)));
		setType(COP_AD_READ_ALL);
		setReset(resetCyclicFlag);
		m_adCount = adCount;
		m_pwrCount = pwrCount;
	}

	public void parseResponse(byte[] bytes) {
		response = bytes;
		m_adCount = response[2] & 0xFF;
		m_pwrCount = response[3] & 0xFF;
	}

	public void setReset(boolean resetCyclicFlag) {
		m_buffer[1] = (byte) (resetCyclicFlag ? 1 : 0);
	}

	public AdInput getAdInput(int chNumber) {
		AdInput ai = new AdInput();
		updateAdInput(ai, chNumber);
		return ai;
	}

	public void updateAdInput(AdInput ai, int chNumber) {
		System.out.println("updateAdInput, chNumber: " + chNumber);
		// Power channels 10 and 11 come after the normal AD channels; with 4 AD channels, 10 maps
		// to entry 5.
		if (chNumber == 10) {
			// Add number of normal ad channels to number of channel to convert
			// Power to normal ad channel number
			chNumber = 1 + m_adCount;
		} else if (chNumber == 11) {
			chNumber = 2 + m_adCount;
		}
		// Channel numbers are 1-based; the data index is 0-based.
		byte[] data = getDataForAdChannel(chNumber - 1);
		ai.parse(data, 0);
	}

	private byte[] getDataForAdChannel(int adOfCount) {
		// Each channel has 18 bytes after the header; channel index 2 starts at 40.
		int pos = 4 + adOfCount * 18; // Skip the four header bytes
		byte[] temp_buf = new byte[18];
		System.arraycopy(response, pos, temp_buf, 0, temp_buf.length);
		return temp_buf;
	}

}
