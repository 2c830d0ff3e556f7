/*
 * Gives one pin and I/O front end over static state shared by every instance: the context, bus,
 * log, pin table and initialized flag, which PinManager's constructor fills. Getters pass through
 * to the context, and the pin wrappers forward to createPin, getPin, setPin and shutdown. Output
 * and input status go through the ControlState given to setIoChecker, which must be set before
 * runIoRead, getInputState, getIoStatus or setOutputState. getPin only succeeds once the
 * subclass's connect, which initialize calls, has set the initialized flag.
 */
package fi.elvelix.io.pins;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.io.IGpio;
import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.device.control.io.ports.ByteHolder;
import fi.elvelix.device.control.io.ports.IoController;
import fi.elvelix.device.control.io.ports.StatusReader;
import fi.elvelix.aseries.system.io.IModemPins;
import fi.elvelix.device.control.ControlState;
import fi.elvelix.file.store.ModemConfig;
import fi.elvelix.gpio.FrameLink;
import fi.elvelix.gpio.Pin;
import fi.elvelix.io.pins.config.PinConfig;
import org.apache.commons.logging.Log;

import java.io.IOException;

public abstract class IoManager implements PinAccess, FrameLink, IModemPins {
	/**
	 * Static, so one checker serves all managers; it is null until setIoChecker runs.
	 */
	private static ControlState ioChecker;

	protected static IoContext context;
	protected static ICopDriver bus;
	protected static Log log;
	protected static boolean initialized;
	protected static Pin[] pins;
	
	private ManagerLock guard;

	public IoManager() {
		guard = new ManagerLock(this);
	}

	public final ChannelMode getPowerOutSetter() {
		return context.getPowerOutSetter();
	}

	public final IoController getIoConfigurationInterface() {
		return context.getIoConfigurationInterface();		
	}

	public final StatusReader getIoReadCommand() {
		return context.getIoReadCommand();
	}

	public final ByteHolder getOutputWriteCommand() {
		return context.getOutputWriteCommand();
	}

	/**
	 * Each call hands the context's reader the shared bus before returning it; getAdReader does
	 * the same.
	 */
	public final PinStatus getPulseCounterReader() {
		PinStatus status = context.getPulseCounterReader();
		status.setBus(bus);
		return status; 
	}

	public final PinConfig getAdReader(boolean onChange) {
		PinConfig config = context.getAdReader(onChange);
		config.setBus(bus);
		return config;
	}
		
	public final void initialize() throws IOException {
		connect();
	}

	public final IGpio getNewTc65Gpio(int id, int direction, int level) {
		return (IGpio) createPin(id, direction, level);
	}

	public final IGpio getTc65Gpio(int id) {
		return (IGpio) getPin(id);
	}

	public final void setIntBattCharging(boolean on) throws IOException {
		setPinsEnabled(on);
	}

	public final void setGpioPin(int id, boolean high) throws IOException {
		setPin(id, high);
	}

	public final void release(boolean outputsOff) {
		shutdown(outputsOff);
	}

	public static void setIoChecker(ControlState checker) {
		ioChecker = checker;
	}

	/**
	 * A failed send is printed and the checker is not updated, so the cached status keeps its old
	 * bytes.
	 */
	public final void runIoRead(StatusReader ioRead) {
		try {
			bus.sendCommand(ioRead);
			ioChecker.updateIoStatus(ioRead);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Only model codes 1, 2 and 3 touch the charger control pin; enabling pins drives it low (value 0),
	 * disabling drives it high.
	 */
	public final void setPinsEnabled(boolean enabled) throws IOException {
		if (ModemConfig.modelCode == 1 || ModemConfig.modelCode == 2
				|| ModemConfig.modelCode == 3) {
			setPin(ModemConfig.PIN_CHARGER_CONTROL, (enabled == false));
		}
	}

	/**
	 * Levels are inverted: on writes 0 and off writes 1, and a negative id is ignored. getPin also
	 * throws before initialization, so that path goes to createPin as well.
	 */
	public final void setPin(int id, boolean on) throws IOException {
		if (id < 0) {
			return;
		}
		int value = on ? 0 : 1;
		try {
			getPin(id).write(value);
		} catch (IllegalStateException ise) {
			// pin not set up yet: create it with direction 1 and the wanted value
			createPin(id, 1, value);
		}
	}
	
	public abstract Pin createPin(int id, int dir, int initialValue);

	/**
	 * Throws IllegalStateException before initialization or when the slot is empty; the id must
	 * lie inside the pin table.
	 */
	public Pin getPin(int id) {
		if (!initialized) {
			throw new IllegalStateException("[IOMgr] init");
		}
		if (pins[id] == null) {
			throw new IllegalStateException("uninit,pin:" + id);
		}
		return pins[id];
	}

	public final void setPowerOutState(boolean on) throws IOException {
		getPowerOutSetter().setPowerOutState(on);
		synchronized (guard) {
			
		}
	}

	public final boolean getInputState(int flag) {
		return ioChecker.getInputState(flag);
	}
	
	public final byte[] getIoStatus() {
		return ioChecker.getIoStatus();
	}
		
	/**
	 * Index 3 gives shift 4; index 1 gives shift 0, and index 0 gives a negative shift. The chosen
	 * pair is set to 3 for on and 2 for off while the other bits of status byte 1 are kept.
	 */
	public final void setOutputState(int index, boolean on) throws IOException {
		if (index > 3) {
			throw new IllegalArgumentException("Out idx");
		}
		// each output owns two bits of the second status byte
		int shift = (index << 1) - 2;
		// With index 2 the shift is 2 and clear is ~0x0C; a status byte of 0x31 keeps 0x31, so on
		// sends 0x3D and off sends 0x39.
		int clear = ~(3 << shift);
		int state = ioChecker.readIo().getRawBytes()[1] & clear;
		int bits = (on ? 3 : 2) << shift;
		bits |= state;
		// The written command is also handed to the checker, so the cached status follows without
		// a fresh read.
		ByteHolder io = context.getOutputWriteCommand();
		io.setValue(bits);
		bus.sendCommand((ICopCommand) io);
		ioChecker.updateIoStatus(io);
	}
}
