/*
 * Manages up to 24 GPIO pins through the static table shared with IoManagerBase. start builds one
 * input port and one output port from the ProviderConfig pin ids, binds each pin to its port and
 * sets the shared initialized flag, which getPin requires. createPin adds pins later, rebuilding
 * separate pending ports each time. setEnabled releases ports and clears initialized, so start has
 * to run again.
 */
package fi.elvelix.iomgr;

import fi.elvelix.cop.Channel;
import fi.elvelix.gpio.GpioPin;
import fi.elvelix.gpio.InputPort;
import fi.elvelix.gpio.OutputPort;
import fi.elvelix.gpio.Pin;
import fi.elvelix.gpio.PortFactory;
import fi.elvelix.a.a.io.ProviderConfig;
import org.apache.commons.logging.Log;

import java.io.IOException;
import java.util.Vector;

public final class IoPinManager extends IoManagerBase 
{

	private Vector outPins;
	private Vector inPins;
	private PortFactory pinSetFactory;
	private InputPort inPort, pendingInPort;
	private OutputPort outPort, pendingOutPort;
	/**
	 * Boxed initial values for low and high; lowValue is also the lock that serializes createPin.
	 */
	private Integer lowValue = new Integer(0);
	private Integer highValue = new Integer(1);
	public IoPinManager(final Log log, final Channel channel, final IoContext context) {
		super();
		pinSetFactory = new PortFactory();
		logger = log;
		// Constructing a manager replaces the static logger, pin table, bus and context for every
		// IoManagerBase; pin ids must be below 24.
		pins = new GpioPin[24];
		bus = channel;
		IoManagerBase.context = context;
	}

	public final void start() throws IOException {
		try {
		    // Releasing earlier ports lets start run again after setEnabled or a failed run.
		    if(inPort != null) {
		        inPort.release();
		        inPort = null;
		    }
		    if(outPort != null) {
		        outPort.release();
		        outPort = null;
		    }
			Vector inPins = new Vector();
			allocatePin(ProviderConfig.pinEventInt, inPins, null, 0);
			allocatePin(ProviderConfig.pinWdCpu, inPins, null, 0);

			inPort = pinSetFactory.createInputPort(inPins);
			// Bit 1 of this first set's value (the pinWdCpu pin, second allocated) seeds the
			// pinWdModem pin's initial value.
			int notifyMask = inPort.getValue();

			Vector outPins = new Vector(), initialValues = new Vector();
			// pinApplRunning starts high only when gsm is 5.
			allocatePin(ProviderConfig.pinApplRunning, outPins, initialValues, ProviderConfig.gsm == 5 ? 1 : 0);
			// For example, an input value of 2 gives 2 >> 1 & 1 = 1, so pinWdModem starts high.
			allocatePin(ProviderConfig.pinWdModem, outPins, initialValues, notifyMask >> 1 & 1);
			allocatePin(ProviderConfig.pinChargerControl, outPins, initialValues, 0);  // LED
			allocatePin(ProviderConfig.pinCoprocessorReset, outPins, initialValues, 0);
			allocatePin(ProviderConfig.pinAsc0Control, outPins, initialValues, 0);

			outPort = pinSetFactory.createOutputPort(outPins, initialValues);
			// Direction 0 binds the pin to the input port and any other direction to the output
			// port; an exception on one pin is logged and the loop continues.
			for (int p = 0; p < pins.length; p++) {
			    try {
    				if (pins[p] != null) {
    					if (pins[p].getDirection() == 0) { // input port
    						((GpioPin)pins[p]).setInput(inPort);
    					} else {// output port
    						((GpioPin)pins[p]).setOutput(outPort);
    					}
    				}
			    } catch (Exception e) {
			        e.printStackTrace();
			        logger.error("invalid PIN:"+p);
			    }
			}
            initialized = true;
		} catch (IOException e) {
		    // initialized keeps its previous value, and the error is rethrown after logging.
		    logger.error("IOPOrt:" + e);
			throw e;
		}
	}

	// Allocates a pin and appends its name to the given list.
	// If initialValues != null then allocate an output pin.
	private void allocatePin(int pinId, Vector injected, Vector initialValues, int otherValue) {
		// Negative ids are skipped, as is any pin after ten names are listed. A skipped id moves
		// later pins down one bit, because the mask is the list index: the third listed output
		// gets 1 << 2 = 4. Only otherValue 1 starts an output high.
		if (pinId >= 0 && injected.size() < 10) {
			if (initialValues != null) {
				pins[pinId] = new GpioPin(pinId, 1, 1<<injected.size());
				Integer value = lowValue;
				if (otherValue == 1) value = highValue;
				initialValues.addElement(value);
			} else
				pins[pinId] = new GpioPin(pinId, 0, 1 << injected.size());

			injected.addElement(((GpioPin)pins[pinId]).getName());
		}
	}

	// Creates a pin on demand
	public final Pin createPin(final int ioLine, final int ioType, final int mode) throws IOException {

		// Already allocated, return existing pin
		if (pins[ioLine] != null) 
			return pins[ioLine];

		Vector pinNames;
		Pin pin;

		// The first on-demand pin of a direction starts new lists. Each later one releases the
		// pending port, reuses its names and rebuilds the port with the new pin, then rebinds
		// every on-demand pin of that direction to it.
		synchronized (lowValue) {
			if (ioType == 0) {

				if (inPins == null) {
					inPins = new Vector(1);
					pinNames = new Vector(1);
				} else {
					pinNames = pendingInPort.getPins();
					pendingInPort.clearListeners();
					pendingInPort.release();
					pendingInPort = null;
				}

				allocatePin(ioLine, pinNames, null, 0);
				inPins.addElement(pins[ioLine]);
				pendingInPort = pinSetFactory.createInputPort(pinNames);
				for (int i = 0; i < inPins.size(); i++) ((GpioPin) inPins.elementAt(i)).setInput(pendingInPort);
			} else if (ioType == 1) {

				if (outPins == null) {
					outPins = new Vector(1);
					pinNames = new Vector(1);
				} else {
					pinNames = pendingOutPort.getPins(); 
					pendingOutPort.release();
					pendingOutPort = null;
				}

				Vector initialValues = new Vector(outPins.size() + 1);

				// Existing on-demand outputs are read so the rebuilt port keeps their state:
				// outputs at high and low plus a new pin with mode 1 give initial values 1, 0, 1.
				for (int i = 0; i < outPins.size(); i++) initialValues.addElement(new Integer(((GpioPin) outPins.elementAt(i)).read()));

				allocatePin(ioLine, pinNames, initialValues, mode);
				outPins.addElement(pins[ioLine]);
				pendingOutPort = pinSetFactory.createOutputPort(pinNames, initialValues);
				for (int i = 0; i < outPins.size(); i++) ((GpioPin) outPins.elementAt(i)).setOutput(pendingOutPort);
			} else throw new IllegalArgumentException("Pin must be either input (1) or output (0)");

			pin = pins[ioLine];
		}
		return pin;
	}

	/**
	 * Requires start to have run, so even pins made by createPin are refused before then.
	 */
	public final Pin getPin(final int id) {
		if (!initialized) throw new IllegalStateException("[IOMgr] init");

		if (pins[id] == null) { throw new IllegalStateException(new StringBuffer("uninit,pin:").append(id).toString()); }

		return pins[id];
	}

	/**
	 * The input port is always released with its listeners cleared, and the output port only when
	 * value is true. Pending ports stay, and initialized is cleared either way.
	 */
	public final void setEnabled(boolean value) {
		try {
			if (inPort != null) {
				inPort.clearListeners();
				inPort.release();
				inPort = null;
			}
			if (value && outPort != null) {
				outPort.release();
				outPort = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initialized = false;
	}

}
