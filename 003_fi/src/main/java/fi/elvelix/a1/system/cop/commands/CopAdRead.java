/*
 * Requests one AD channel reading. The constructor writes the checked channel to byte 1 and the
 * cyclic-reset flag to byte 2, and parseResponse keeps the reply. The update methods then decode
 * that reply from offset 3 into AdInput objects tagged with this channel.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.io.AdInput;
import fi.elvelix.aseries.system.cop.interfaces.ICopAdRead;

/**
 * Command for AD-Read from Cop
 * (COP CBID: 0x2D, cmd len 21 bytes) 
 *
 */
public class CopAdRead extends CopV1Command implements ICopAdRead {
	public static final int BUFFER_LENGTH = 21;
	private byte[] response;
	private int m_channelId;

	public CopAdRead(int channel, int resetCyclicFlag) {
		super(BUFFER_LENGTH);
		setType(COP_AD_READ);
		setChannel(channel);
		setReset(resetCyclicFlag);
	}

	public void parseResponse(byte[] bytes) {
		// Keeps only the array reference, so this must run before any update or get method parses
		// it.
		response = bytes;
	}

	public void setChannel(int channel) {
		// Only channels 1-4 and 10-11 are valid
		if (!((channel > 0 && channel < 5) || (channel > 9 && channel < 12))) {
			// The check happens before m_buffer is touched, so a rejected call leaves the previous
			// channel in place.
			throw new IllegalArgumentException("invalid Ch.");
		}
		m_buffer[1] = (byte) (channel & 0xff);
		m_channelId = channel;
	}

	public void setReset(int resetCyclicFlag) {
		// Only the two low bits are sent, so 5 becomes 1.
		m_buffer[2] = (byte) (resetCyclicFlag & 3);
	}

	public AdInput getAdInput() {
		AdInput adi = new AdInput();
		updateAdInput(adi);
		return adi;
	}

	public void updateAdInput(AdInput ai) {
		ai.setChannelNumber(m_channelId);
		ai.parse(response, 3);
	}

	public AdInput[] getAdInputs() {
		AdInput[] ads = new AdInput[1];
		ads[0] = new AdInput();
		updateAdInput(ads);
		return ads;
	}

	public void updateAdInput(AdInput[] ais) {
		// An array of more than one entry is searched for the entry whose channel matches, and an
		// empty array matches nothing and is left untouched.
		if (ais.length != 1) {
			for (int a = 0; a < ais.length; a++) {
				if (ais[a].getChannelNumber() == m_channelId) {
					ais[a].parse(response, 3);
					return;
				}
			}
			// If there is no matching channel do not update anything
		} else {
			// A single entry is always retagged with this command's channel and overwritten,
			// whatever it held before.
			ais[0].setChannelNumber(m_channelId);
			ais[0].parse(response, 3);
		}
	}

	public void updateAdInput(int chNumber, AdInput adi) {
		// Any other channel number is ignored.
		if (chNumber == m_channelId) {
			updateAdInput(adi);
		}
	}

}
