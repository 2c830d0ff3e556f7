package fi.elvelix.device.control;

import fi.elvelix.device.control.io.ports.ByteHolder;
import fi.elvelix.device.control.io.ports.StatusReader;

/**
 * Holds the input state bytes and applies frames, status words and masks to them.
 */
public interface ControlState {
	abstract void setFrame(StatusReader frame);

	abstract void setStatus(ByteHolder status);

	abstract void setFrameActive(StatusReader frame, boolean toggle);

	abstract StatusReader getFrame();

	abstract byte[] getBytes();

	abstract boolean isFlagSet(int index);

	abstract void applyMask(long mask);
}
