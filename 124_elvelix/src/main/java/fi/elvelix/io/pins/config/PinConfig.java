package fi.elvelix.io.pins.config;

import fi.elvelix.a11.commands.MultiValueCommand;
import fi.elvelix.a1.system.cop.ICopDriver;

import java.io.IOException;
import fi.elvelix.gpio.FrameData;

/**
 * Entry i of modes and handles belongs to pinIds[i]. build sends the modes first and then reads
 * the entries back from the device.
 */
public class PinConfig {
	public int[] pinIds;
	public int[] modes;

	public ICopDriver bus;
	public MultiValueCommand table;
	public FrameData[] handles;

	public PinConfig() {
		pinIds = new int[] {1, 2, 3, 4, 10};
		this.table = new MultiValueCommand(5);
		modes = new int[pinIds.length];
		handles = new FrameData[pinIds.length];
		for(int i = 0; i < handles.length; i++) {
			handles[i] = new FrameData();
			handles[i].setAdChannel(pinIds[i]);
		}
	}
	
	public void setBus(ICopDriver bus) {
		this.bus = bus;
	}
	
	/**
	 * Returns null when no handle has that channel.
	 */
	public PinHandleView getHandle(int opcode) {
		PinHandleView view = null;
		for(int i = 0; i < pinIds.length; i++) {
			if(handles[i].getAdChannel() == opcode) {
				view = new PinHandleView(handles[i]);
				break;
			}
		}
		return view;
	}
	
	public FrameData[] build() throws IOException {
		table.setValues(modes);
		bus.sendCommand(table);
		table.writeEntries(handles);
		return table.readEntries();
	}
}
