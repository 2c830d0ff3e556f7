/*
 * Reads five AD channels (1, 2, 3, 4 and 10) with one reused CopAdReadV2 command. Reset flags are
 * stored as 0 or 1 and are passed to the command before each send. The results are copied into
 * cached AdInput objects that stay in channel order. setCopDriver must be called before any read.
 */
package fi.elvelix.a11.system.io.ad;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.io.AdInput;
import fi.elvelix.a11.system.cop.commands.CopAdReadV2;
import fi.elvelix.aseries.system.io.ad.AdReadContainer;
import fi.elvelix.aseries.system.io.ad.IAdReader;

import java.io.IOException;

public class AdReaderA11 implements IAdReader {
	
	private static final int NUM_OF_AD_INPUTS_A11 = 5;
	private CopAdReadV2 m_cmd;
	private ICopDriver m_copDriver;
	private int[] m_resetList;
	private int[] m_channelList = new int[]{1,2,3,4,10};
	private AdInput[] m_adInputList;
	
	public AdReaderA11(){
		m_cmd = new CopAdReadV2(NUM_OF_AD_INPUTS_A11);
		m_resetList = new int[m_channelList.length];
		m_adInputList = new AdInput[m_channelList.length];
		for (int i = 0; i < m_adInputList.length; i++) {
			m_adInputList[i] = new AdInput();
			m_adInputList[i].setChannelNumber(m_channelList[i]);
		}
	}

	/**
	 * Wraps the cached input for the channel, which holds the values from the last read. Returns
	 * null if the channel is not one of the five.
	 */
	public AdReadContainer getAdContainer(int channelNum) {
		AdReadContainer result = null;
		for (int i = 0; i < m_channelList.length; i++) {
			if(m_adInputList[i].getChannelNumber() == channelNum){
				result = new AdReadContainer(m_adInputList[i]);
				break;
			}
		}
		return result;
	}

	public void setCopDriver(ICopDriver driver) {
		m_copDriver = driver;
	}

	public void setReset(int channelNumber, boolean state) {
		int index;
		// Channel 10 uses index 0 and every other channel uses its own number, so channel 3 goes
		// to index 3. Any number above 4 other than 10 throws ArrayIndexOutOfBoundsException.
		if(channelNumber == 10)
			index = 0;
		else
			index = channelNumber;
		m_resetList[index] = state ? 1 : 0;
	}

	/**
	 * Any failure is printed and swallowed. The passed object is always returned, but it is
	 * updated only if the send succeeded.
	 */
	public AdInput readAd(int i, AdInput adInputA311New) {
		AdInput result = adInputA311New;
		m_cmd.setResets(m_resetList);
		try {
			m_copDriver.sendCommand(m_cmd);
			m_cmd.updateAdInput(m_adInputList);
			m_cmd.updateAdInput(i, adInputA311New);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike readAd, this lets an IOException from the driver reach the caller.
	 */
	public AdInput[] readAllADs() throws IOException {
		m_cmd.setResets(m_resetList);
		m_copDriver.sendCommand(m_cmd);
		m_cmd.updateAdInput(m_adInputList);
		return m_cmd.getAdInputs();
	}
	

	/**
	 * Package-private hook that replaces the reused command.
	 */
	void setCommand(CopAdReadV2 copAdReadA11) {
		m_cmd = copAdReadA11;
	}

}
