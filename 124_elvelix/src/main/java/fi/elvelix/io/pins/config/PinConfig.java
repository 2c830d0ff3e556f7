/*
 * Holds the AD channel set 1, 2, 3, 4 and 10 with one FrameData per channel, and reads them all in
 * one MultiValueCommand over the bus given by setBus, which must be set before readAllADs.
 */
package fi.elvelix.io.pins.config;

import fi.elvelix.a11.commands.MultiValueCommand;
import fi.elvelix.a1.system.cop.ICopDriver;

import java.io.IOException;
import fi.elvelix.gpio.FrameData;

/**
 * Entry i of resetList and adInputs belongs to channelList[i]. readAllADs sends the resets first
 * and then reads the entries back from the device.
 */
public class PinConfig {
	public int[] channelList;
	public int[] resetList;

	public ICopDriver bus;
	public MultiValueCommand cmd;
	public FrameData[] adInputs;

	public PinConfig() {
		channelList = new int[] {1, 2, 3, 4, 10};
		this.cmd = new MultiValueCommand(5);
		resetList = new int[channelList.length];
		adInputs = new FrameData[channelList.length];
		for(int i = 0; i < adInputs.length; i++) {
			adInputs[i] = new FrameData();
			adInputs[i].setAdChannel(channelList[i]);
		}
	}
	
	public void setBus(ICopDriver bus) {
		this.bus = bus;
	}
	
	/**
	 * Returns a view over the matching entry, so channel 10 gives the last one, or null for an
	 * unlisted channel such as 5.
	 */
	public PinHandleView getAdContainer(int channelNum) {
		PinHandleView view = null;
		for(int i = 0; i < channelList.length; i++) {
			if(adInputs[i].getAdChannel() == channelNum) {
				view = new PinHandleView(adInputs[i]);
				break;
			}
		}
		return view;
	}
	
	public FrameData[] readAllADs() throws IOException {
		cmd.setResets(resetList);
		bus.sendCommand(cmd);
		cmd.updateAdInput(adInputs);
		return cmd.getAdInputs();
	}
}
