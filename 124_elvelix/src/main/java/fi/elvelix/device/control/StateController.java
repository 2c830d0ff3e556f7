/*
 * Keeps the device IO image in the CopStatus statusIoPins array and posts events to the sink when
 * inputs, channel levels or ignition change. A full frame passes through the ignition check and
 * then applyFrame, which replaces the payload. applyFrame then posts a type-2 event per active
 * input and a type-3 event per changed level. Status bytes and an optional config word merge bit
 * fields into bytes 1 to 3 instead.
 */
package fi.elvelix.device.control;

import fi.elvelix.device.control.io.ports.ByteHolder;
import fi.elvelix.device.control.io.ports.SizedSource;
import fi.elvelix.device.control.io.ports.StatusReader;
import fi.elvelix.a1.system.cop.CopStatus;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.gpio.FrameLink;
import fi.elvelix.sysw.SyswStateFlags;
import fi.calnovan.collect.IntObjectMap;

public final class StateController implements ControlState { 
	/**
	 * Last nonzero level reported for channel 1; reportChange rejects zero, so a zero reading
	 * never overwrites it.
	 */
	private int channelOneLevel;

	private int channelTwoLevel;

	private CopStatus config;

	private IEventDispatcher sink; // Bus to send events on

	private FrameLink frameSource; // Frame source

	/**
	 * Static, so checkIgn is serialized across every instance, on top of each instance's own
	 * monitor.
	 */
	private static Object syncLock = new Object();

	private boolean compactMode = true;

	public StateController(CopStatus cfg, IEventDispatcher eventSink, FrameLink frameSource) {
		this.config = cfg;
		this.sink = eventSink;
		this.frameSource = frameSource;
	}

	private synchronized void applyFrame(StatusReader frame) {
		int changeMask = 0;

		byte[] data = frame.getRawBytes();
		int sharedBuffer = this.config.isNotUpdated() ? 1 : 0;

		// Example: data[0] 0x05 and data[5] 0x01 give 0x45, forcing events for indices 0, 2 and 6
		// even when their values are zero.
		if (sharedBuffer != 0) {
			// Bits 0..5 of byte 0 and byte 5 shifted by 6, so its bits land at positions 6 and
			// up; for example 0x01 there marks index 6.
			changeMask = data[0] & 0x3F | (data[5] & 255) << 6;
		}

		// bytes 2 and 3 of the previous payload survive the replacement
		byte savedByte2 = this.config.statusIoPins[2];
		byte savedByte3 = this.config.statusIoPins[3];
		// The payload is a copy of the frame's array, so events already posted with that array
		// keep their data.
		this.config.statusIoPins = new byte[data.length];
		System.arraycopy(data, 0, this.config.statusIoPins, 0, data.length);
		// Restores bytes 2 and 3, which applyConfigWord maintains, so the frame's own values there
		// are discarded.
		this.config.statusIoPins[2] = savedByte2;
		this.config.statusIoPins[3] = savedByte3;


		int lim = frame.getLength();

		for (int index = 0; index < lim; index++) {
			if (frame.getIndexedValue(index) > 0 || (changeMask & 1 << index) != 0) {
				SimpleEvent ev;
				IntObjectMap tag;
				if (!frame.isFlagSet(index)) {
					(tag = (new IntObjectMap(3, 1))).putHashed(1954846341,
							String.valueOf(index + 1).intern());
					tag.put("state", SyswStateFlags.OFF_VALUE);
				} else {
					(tag = (new IntObjectMap(3, 1))).putHashed(1954846341,
							String.valueOf(index + 1).intern());
					tag.put("state", SyswStateFlags.ON_VALUE);
				}

				tag.putHashed(-1909310018, new Integer(frame
						.getIndexedValue(index)));
				byte[] dupe = this.config.getIoStatus();
				tag.putHashed(-892481550, dupe);
				(ev = new SimpleEvent(2)).setParameters(tag);
				ev.setDataObject(dupe);
				sink.dispatchEvent(ev);
			}
		}

		// Channel levels come from frame fields 0 and 1; an event is posted only for a new nonzero
		// level.
		if (reportChange(channelOneLevel, frame.getFieldValue(0), "1")) {
			this.channelOneLevel = frame.getFieldValue(0);
		}

		if (reportChange(channelTwoLevel, frame.getFieldValue(1), "2")) {
			this.channelTwoLevel = frame.getFieldValue(1);
		}

	}

	public final void updateIoStatus(StatusReader frame) {


		if (config.isIgnValid) {
			this.checkIgn(frame, frame.isReady());
		}

		this.applyFrame(frame);
	}

	/**
	 * Example: value 0x2E gives fields 2, 3 and 2, so byte 1 at 0x00 becomes 0x02, 0x0E, then
	 * 0x2E. A field of 1 enters the block but writes nothing, since only values above 1 are
	 * written.
	 */
	public final synchronized void updateIoStatus(ByteHolder status) {
		int level1 = status.getValue() & 3;

		int level2 = status.getValue() >> 2 & 3;

		if (level1 != 0 || level2 != 0) {
			int lowerBits = this.config.statusIoPins[1];

			if (level1 > 1) {
				int clear = lowerBits & 252;

				lowerBits = clear | level1;
			}

			if (level2 > 1) {
				int clear = lowerBits & 243;

				lowerBits = clear | level2 << 2;
			}

			if ((status.getValue() >> 4 & 3) > 1) {
				int clear = lowerBits & 207;

				lowerBits = clear | (status.getValue() >> 4 & 3) << 4;
			}
			this.config.statusIoPins[1] = (byte) lowerBits;

			if (status instanceof SizedSource) {
				this.applyConfigWord((SizedSource) status);
			}
		}

		if (reportChange(channelOneLevel, level1, "1")) {
			this.channelOneLevel = level1;
		}

		if (reportChange(channelTwoLevel, level2, "2")) {
			this.channelTwoLevel = level2;
		}

	}

	/**
	 * Copies each nonzero nibble of the word and keeps the old nibble where the word has zero.
	 * Bits 12-15 and 8-11 fill the high and low halves of byte 2, and bits 4-7 and 0-3 those of
	 * byte 3. For example, 0x3050 sets only the high halves, to 3 and 5.
	 */
	private synchronized void applyConfigWord(SizedSource entry) {

		int data = entry.getLedStatus();

		int lowerBits = this.config.statusIoPins[2];

		if ((data & '\uf000') != 0) {
			int clear = lowerBits & 15;

			lowerBits = clear | (byte) (data >> 8 & 240);
		}

		if ((data & 3840) != 0) {
			int clear = lowerBits & 240;

			lowerBits = clear | (byte) (data >> 8 & 15);
		}

		this.config.statusIoPins[2] = (byte) lowerBits;
		int thirdByte = this.config.statusIoPins[3];

		if ((data & 15) != 0) {
			int clear = thirdByte & 240;

			thirdByte = clear | data & 15;
		}

		if ((data & 240) != 0) {
			int clear = thirdByte & 15;

			thirdByte = clear | data & 240;
		}

		this.config.statusIoPins[3] = (byte) thirdByte;

	}

	/**
	 * Posts a type-3 event with the channel id and new level and returns true so the caller stores
	 * it; unchanged or zero levels return false.
	 */
	private boolean reportChange(int oldValue, int newValue, String id) {
		IntObjectMap newTag;
		SimpleEvent event;

		if (oldValue != newValue && newValue != 0) {
			event = new SimpleEvent(3);
			newTag = new IntObjectMap(2, 1);
			newTag.putHashed(70182396, id);
			newTag.put("state", new Integer(newValue));
			event.setParameters(newTag);
			event.setDataObject(this.config.getIoStatus());
			sink.dispatchEvent(event);
			return true;
		}

		return false;
	}


	/**
	 * Acts on a change of ignition, or whenever isIgnValid is false; posts event 7 for on or 8 for
	 * off.
	 */
	public final synchronized void checkIgn(StatusReader frame, boolean active) {
		synchronized (StateController.syncLock) {
			if (active != this.config.statusIgn || !this.config.isIgnValid) {
				this.config.statusIgn = active;
				this.config.isIgnValid = true;

				int code = active ? 7 : 8;

				if (this.compactMode) {
					this.config.statusIoPins[0] = active ? (byte) (this.config.statusIoPins[0] | 128) : (byte) (this.config.statusIoPins[0] & 127);
				} else {
					// With compactMode false, bit 0 follows ignition too: 129 sets bits 7 and 0,
					// and 126 clears them.
					this.config.statusIoPins[0] = active ? (byte) (this.config.statusIoPins[0] | 129) : (byte) (this.config.statusIoPins[0] & 126);
				}

				SimpleEvent state;

				byte[] data;

				if (frame == null) {
					data = this.config.getIoStatus();
				} else {
					data = frame.getRawBytes();
				}

				state = new SimpleEvent(code, -892481550, config, data);

				sink.dispatchEvent(state);
			}

		}
	}


	public final byte[] getIoStatus() {

		return this.config.getIoStatus();
	}

	public final StatusReader readIo() {
		StatusReader frame = this.frameSource.getIoReadCommand();
		this.frameSource.runIoRead(frame);
		return frame;
	}


	/**
	 * Inputs 0 to 5 are bits 0 to 5 of byte 0, and inputs 6 to 9 are bits 0 to 3 of byte 5,
	 * matching applyFrame's change mask.
	 */
	public final boolean getInputState(int arg) {
		boolean set;
		switch (arg) {
			case 0: {
				set = (this.config.statusIoPins[0] & 1) == 1;
				break;
			}
			case 1: {
				set = (this.config.statusIoPins[0] & 2) == 2;
				break;
			}
			case 2: {
				set = (this.config.statusIoPins[0] & 4) == 4;
				break;
			}
			case 3: {
				set = (this.config.statusIoPins[0] & 8) == 8;
				break;
			}
			case 4: {
				set = (this.config.statusIoPins[0] & 16) == 16;
				break;
			}
			case 5: {
				set = (this.config.statusIoPins[0] & 32) == 32;
				break;
			}
			case 6: {
				set = (this.config.statusIoPins[5] & 1) == 1;
				break;
			}
			case 7: {
				set = (this.config.statusIoPins[5] & 2) == 2;
				break;
			}
			case 8: {
				set = (this.config.statusIoPins[5] & 4) == 4;
				break;
			}
			case 9: {
				set = (this.config.statusIoPins[5] & 8) == 8;
				break;
			}
			default: {
				throw new IllegalArgumentException("DIN ID");
			}
		}
		return set;
	}

	/**
	 * Inputs 1 to 6 use mask bits 16 to 21, and inputs 7 to 10 use bits 24 to 27; for example,
	 * 0x01000000 posts event 27 for input 7.
	 */
	public final void processPwd(long mask) {
		int bit = 65536;
		int i = 1;
		for (; i <= 10; ++i) {
			if ((mask & (long) bit) != 0) {
				SimpleEvent ev = new SimpleEvent(27, 1954846341, String.valueOf(i), null);
				sink.dispatchEvent(ev);
			}
			// two mask bits are skipped after the sixth input
			if (i == 6) {
				bit = bit << 2;
			}
			bit = bit << 1;
		}
	}
}
