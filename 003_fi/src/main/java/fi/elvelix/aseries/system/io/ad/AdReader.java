/*
 * Reads A/D channels by sending one reusable CopAdRead command through an ICopDriver, one channel
 * at a time. setChannelList fixes the channels and builds parallel per-channel reset flags and
 * cached AdInput objects, which each read refreshes. setCopDriver must also be called before any
 * read.
 */
package fi.elvelix.aseries.system.io.ad;

import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopAdRead;
import fi.elvelix.a1.system.io.AdInput;
import fi.elvelix.aseries.system.cop.interfaces.ICopAdRead;

import java.io.IOException;

public class AdReader implements IAdReader{

	private int[] m_channelList;
	private int[] m_resetList;
	private AdInput[] m_adInputList;
	private ICopDriver m_copDriver;
 	/**
 	 * readAd and readAllADs cast this to CopAdRead, so any command given to setCommand must be
 	 * one.
 	 */
 	private ICopAdRead m_cmd = new CopAdRead(1,0);
 	private static AdReader m_instance;
	
	/**
	 * This must be called before this class can be used.
	 * @param m_channelList
	 */
	public void setChannelList(int[] m_channelList) {
		this.m_channelList = m_channelList;
		this.m_resetList = new int[m_channelList.length];
		this.m_adInputList = new AdInput[m_channelList.length];
		for(int i=0;i<m_adInputList.length;i++){
			m_adInputList[i] = new AdInput();
			m_adInputList[i].setChannelNumber(m_channelList[i]);
		}
	}
	
	public void setCopDriver(ICopDriver copDriver){
		m_copDriver = copDriver;
	}

	public void setReset(int channelNumber, boolean value) {
		// The channel is looked up by its position in the channel list; a number not in the
		// list throws.
		int i = 0;
		while (i < m_channelList.length && m_channelList[i] != channelNumber) i++;
		m_resetList[i] = value ? 1 : 0;
	}
	public AdReadContainer getAdContainer(int channelNumber) {
		
		AdReadContainer adReadContainer = null;
		for(int i=0;i<m_channelList.length;i++){
			if (m_adInputList[i].getChannelNumber() == channelNumber) {
				// The container holds the cached AdInput itself, not a snapshot; null is returned
				// for an unknown channel.
				adReadContainer = new AdReadContainer(m_adInputList[i]);
				break;
			}
		}
		return adReadContainer;
	}
	
	public AdInput[] readAllADs() throws IOException{

		AdInput[] adInputList = new AdInput[m_channelList.length];
		for(int i=0;i<m_channelList.length;i++){
			((CopAdRead) m_cmd).setChannel(m_channelList[i]);
			((CopAdRead) m_cmd).setReset(m_resetList[i]);
			m_copDriver.sendCommand((ICopCommand) m_cmd);
			m_cmd.updateAdInput(m_channelList[i], m_adInputList[i]);
			// The returned entries come from the shared command after each send, not from the
			// cached objects.
			adInputList[i] = ((CopAdRead) m_cmd).getAdInput();
		}
		return adInputList;
	}
	
	void setCommand(ICopAdRead cmd) {
		m_cmd = cmd;
	}
	
	
	public AdInput readAd(int channelNumber, AdInput ad) {
		int i = 0;
		for (i = 0; i < this.m_channelList.length; i++) {
			if (this.m_channelList[i] == channelNumber) break;
		}
		((CopAdRead) m_cmd).setChannel(this.m_channelList[i]);
		((CopAdRead) m_cmd).setReset(this.m_resetList[i]);
		try{
			this.m_copDriver.sendCommand((ICopCommand) this.m_cmd);
			this.m_cmd.updateAdInput(this.m_channelList[i], this.m_adInputList[i]);
			// One response updates both the cached input and the caller's. Send or update failures
			// are only printed, and the caller's object is returned anyway.
			this.m_cmd.updateAdInput(channelNumber, ad);
		}catch(Exception e){
		    e.printStackTrace();		
		}
		return ad;
	}
}
