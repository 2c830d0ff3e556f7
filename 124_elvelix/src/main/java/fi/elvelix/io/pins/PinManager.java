/*
 * Drives GPIO pins through grouped ports: connect builds a fixed input port and output port from
 * ModemConfig pins, createPin adds pins on demand to a second input or output port that is rebuilt
 * each time it grows, and shutdown releases them. Every pin lives in the shared 24-slot table
 * indexed by id, and each pin is pointed at the port that currently holds it. connect must succeed
 * before getPin returns anything.
 */
package fi.elvelix.io.pins;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.file.store.ModemConfig;
import fi.elvelix.gpio.GpioPin;
import fi.elvelix.gpio.InputPort;
import fi.elvelix.gpio.OutputPort;
import fi.elvelix.gpio.Pin;
import fi.elvelix.gpio.PortFactory;
import lombok.SneakyThrows;
import org.apache.commons.logging.Log;

import java.io.IOException;
import java.util.Vector;

public final class PinManager extends IoManager {
	private PortFactory groupFactory;

	private OutputPort outPort;
	private InputPort inPort;
	private OutputPort dynamicOutPort;
	private Vector dynamicInPortListeners;
	private InputPort dynamicInPort;
	private Vector dynamicOutPortUsers;

	/**
	 * Shared boxed levels for output port start values; zeroValue also serves as the lock that
	 * serializes createPin.
	 */
	private Integer zeroValue = new Integer(0);
	private Integer oneValue = new Integer(1);

	public PinManager(Log log, ICopDriver bus, IoContext context) {
		this.groupFactory = new PortFactory();
		IoManager.log = log;
		// Pin ids index this table, so only ids 0 to 23 fit.
		pins = new GpioPin[24];
		IoManager.bus = bus;
		IoManager.context = context;
	}

	/**
	 * Releases any earlier ports first, so connect can be called again after shutdown. The base
	 * inputs are read before the outputs are built, because bit 1 of that value sets the starting
	 * level of the WD modem pin.
	 */
	public final void connect() throws IOException {
		try {
			if (inPort != null) {
				inPort.release();
				inPort = null;
			}
			if (outPort != null) {
				outPort.release();
				outPort = null;
			}
			Vector basePins = new Vector();
			// PIN_EVENT_INT is added with mask 1 and PIN_WD_CPU with mask 2, when both ids are
			// non-negative.
			addPin(ModemConfig.PIN_EVENT_INT, basePins, null,0);
			addPin(ModemConfig.PIN_WD_CPU, basePins, null,0);
			inPort = groupFactory.createInputPort(basePins);
			
			int inputData = inPort.getValue();

			Vector outputPins = new Vector();
			Vector initialState = new Vector();
			// The application-running pin starts high only on model code 5.
			addPin(ModemConfig.PIN_APPL_RUNNING,
					outputPins, initialState, (ModemConfig.modelCode == 5) ? 1 : 0);
			addPin(ModemConfig.PIN_WD_MODEM, outputPins, initialState, (inputData >> 1) & 0x1);
			addPin(ModemConfig.PIN_CHARGER_CONTROL, outputPins, initialState, 0);
			addPin(ModemConfig.PIN_COPROCESSOR_RESET, outputPins, initialState, 0);
			addPin(ModemConfig.PIN_ASC0_CONTROL, outputPins, initialState, 0);
			outPort = groupFactory.createOutputPort(outputPins, initialState);

			// A pin that fails to attach is logged and skipped, so the rest are still bound;
			// initialized is set only after both ports exist.
			for (int i = 0; i < pins.length; i++) {
				try {
					if (pins[i] != null) {
						// direction 0 pins belong to the input port, the rest to the output port
						if (pins[i].getDirection() == 0) {
							((GpioPin) pins[i]).setInput(inPort);
						} else {
							((GpioPin) pins[i]).setOutput(outPort);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					log.error("invalid PIN:" + i);
				}
			}
			initialized = true;
		} catch (IOException ioe) {
			log.error("IOPOrt:" + ioe);
			throw ioe;
		}
	}

	/**
	 * Pins go into the port in call order, each with the next bit mask, so the third accepted pin
	 * gets mask 4. A null value list makes an input pin (direction 0); otherwise an output pin
	 * whose start value is 1 only when value is 1, any other value giving 0. Skipped ids leave no
	 * gap, so later pins take the freed mask.
	 */
	private void addPin(int id, Vector pinsIn, Vector valuesIn,
			int value) {
		// a port holds at most 10 pins, each addressed by its bit mask
		if (id < 0 || pinsIn.size() >= 10) {
			return;
		}
		if (valuesIn != null) {
			GpioPin pin = new GpioPin(id, 1, (1 << pinsIn.size()));
			pins[id] = pin;
			Integer sval = zeroValue;
			if (value == 1) {
				sval = oneValue;
			}
			valuesIn.addElement(sval);
		} else {
			GpioPin pin = new GpioPin(id, 0, (1 << pinsIn.size()));
			pins[id] = pin;
		}
		pinsIn.addElement(((GpioPin) pins[id]).getName());
	}

	/**
	 * SneakyThrows lets checked exceptions from port creation escape although the method declares
	 * none.
	 */
	@SneakyThrows
	public final Pin createPin(int id, int dir, int value) {
		// An id already in the table is returned as is, whatever direction or value is asked for.
		if (pins[id] != null) {
			return pins[id];
		}
		synchronized (zeroValue) {
			if (dir == 0) {
				Vector portPins = null;
				if (dynamicInPortListeners == null) {
					dynamicInPortListeners = new Vector(1);
					portPins = new Vector(1);
				} else {
					// The existing port's pin list is reused and the port is released before a
					// larger one is created from it.
					portPins = dynamicInPort.getPins();
					
					dynamicInPort.clearListeners();
					dynamicInPort.release();
					dynamicInPort = null;
				}
				addPin(id, portPins, null, 0);
				Pin pin = pins[id];
				dynamicInPortListeners.addElement(pin);
				dynamicInPort = groupFactory.createInputPort(portPins);
				// Every member of the rebuilt port, old and new, is pointed at it.
				for (int i = 0; i < dynamicInPortListeners.size(); i++) {
					pin = (Pin)dynamicInPortListeners.elementAt(i);
					((GpioPin) pin).setInput(dynamicInPort);
				}
			} else if (dir == 1) {
				Vector portPins = null;
				if (dynamicOutPortUsers == null) {
					dynamicOutPortUsers = new Vector(1);
					portPins = new Vector(1);
				} else {
					portPins = dynamicOutPort.getPins();
					dynamicOutPort.release();
					dynamicOutPort = null;
				}
				// keep the current values of the pins already in the port
				Vector portPinValues = new Vector(dynamicOutPortUsers.size() + 1);
				GpioPin gpioPin = null;
				for (int i = 0; i < dynamicOutPortUsers.size(); i++) {
					gpioPin = (GpioPin) dynamicOutPortUsers.elementAt(i);
					portPinValues.addElement(new Integer(gpioPin.read()));
				}
				addPin(id, portPins, portPinValues, value);
				gpioPin = (GpioPin) pins[id];
				dynamicOutPortUsers.addElement(gpioPin);
				dynamicOutPort = groupFactory.createOutputPort(portPins, portPinValues);
				for (int i = 0; i < dynamicOutPortUsers.size(); i++) {
					gpioPin = (GpioPin) dynamicOutPortUsers.elementAt(i);
					gpioPin.setOutput(dynamicOutPort);
				}
			} else
				throw new IllegalArgumentException(
						"Pin must be either input (1) or output (0)");
			return pins[id];
		}
	}

	public final Pin getPin(int id) {
		if (!initialized) {
			throw new IllegalStateException("[IOMgr] init");
		}
		if (pins[id] == null) {
			throw new IllegalStateException("uninit,pin:" + id);
		}
		return pins[id];
	}
	
	/**
	 * The base and on-demand input ports are always released. The output ports are released only
	 * when outputsOff is true, so outputs can keep their levels.
	 */
	public final void shutdown(boolean outputsOff) {
		try {
			if (inPort != null) {
				inPort.clearListeners();
				inPort.release();
				inPort = null;
			}
			if (outputsOff && outPort != null) {
				outPort.release();
				outPort = null;
			}
			if (dynamicInPort != null) {
				dynamicInPort.clearListeners();
				dynamicInPort.release();
				dynamicInPort = null;
				// Clearing the member list makes the next createPin start a new input port.
				dynamicInPortListeners = null;
			}
			// Without outputsOff the output port and its member list stay, so createPin keeps
			// adding to it.
			if (outputsOff && dynamicOutPort != null) {
				dynamicOutPort.release();
				dynamicOutPort = null;
				dynamicOutPortUsers = null;
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
		// The flag is cleared even if a release throws, so getPin fails until connect runs again.
		initialized = false;
	}
}
