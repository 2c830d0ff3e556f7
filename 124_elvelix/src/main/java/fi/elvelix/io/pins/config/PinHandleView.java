/*
 * Wraps the FrameData entry that PinConfig.getAdContainer finds for a channel.
 */
package fi.elvelix.io.pins.config;

import fi.elvelix.gpio.FrameData;

public final class PinHandleView {
	public FrameData handle;
	
	public PinHandleView(FrameData handle) {
		this.handle = handle;
	}
}
