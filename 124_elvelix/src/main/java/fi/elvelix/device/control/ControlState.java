/*
 * Contract for keeping the device IO status image: applying status frames or bytes, tracking
 * ignition, reading inputs and turning a mask into events.
 */
package fi.elvelix.device.control;

import fi.elvelix.device.control.io.ports.ByteHolder;
import fi.elvelix.device.control.io.ports.StatusReader;

public interface ControlState {
	abstract void updateIoStatus(StatusReader frame);

	abstract void updateIoStatus(ByteHolder status);

	abstract void checkIgn(StatusReader frame, boolean statusIgn);

	abstract StatusReader readIo();

	abstract byte[] getIoStatus();

	abstract boolean getInputState(int index);

	abstract void processPwd(long mask);
}
