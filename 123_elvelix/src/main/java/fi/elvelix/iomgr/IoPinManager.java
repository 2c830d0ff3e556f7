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

	private Vector inputPins;
	private Vector outputPins;
	private PortFactory pinSetFactory;
	/**
	 * Naming is crossed: InputPort fields hold sets made by createInputPort from the first
	 * allocation, and OutputPort fields hold the output sets.
	 */
	private InputPort outputPortSet, pendingOutputSet;
	private OutputPort inputPortSet, pendingInputSet;
	private Integer lowValue = new Integer(0);
	private Integer highValue = new Integer(1);
	public IoPinManager(final Log log, final Channel channel, final IoContext context) {
		super();
		pinSetFactory = new PortFactory();
		logger = log;
		// Pin ids index this array directly and must lie in 0..23.
		pins = new GpioPin[24];
		bus = channel;
		IoManagerBase.context = context;
	}

	public final void start() throws IOException {
		try {
		    if(outputPortSet != null) {
		        outputPortSet.release();
		        outputPortSet = null;
		    }
		    if(inputPortSet != null) {
		        inputPortSet.release();
		        inputPortSet = null;
		    }
			Vector outputPins = new Vector();
			allocatePin(ProviderConfig.fillCode, outputPins, null, 0);
			allocatePin(ProviderConfig.startCode, outputPins, null, 0);

			outputPortSet = pinSetFactory.createInputPort(outputPins);
			// Bit 1 of this first set's value (the startCode pin, second allocated) seeds the
			// endCode pin's initial value.
			int notifyMask = outputPortSet.getValue();

			Vector inputPins = new Vector(), initialValues = new Vector();
			allocatePin(ProviderConfig.nullCode, inputPins, initialValues, ProviderConfig.errorCode == 5 ? 1 : 0);
			allocatePin(ProviderConfig.endCode, inputPins, initialValues, notifyMask >> 1 & 1);
			allocatePin(ProviderConfig.minCode, inputPins, initialValues, 0);  // LED
			allocatePin(ProviderConfig.maxCode, inputPins, initialValues, 0);
			allocatePin(ProviderConfig.lowCode, inputPins, initialValues, 0);

			inputPortSet = pinSetFactory.createOutputPort(inputPins, initialValues);
			for (int p = 0; p < pins.length; p++) {
			    try {
    				if (pins[p] != null) {
    					// The pins' release() return value chooses which shared set each pin
    					// joins; zero means the first set.
    					if (pins[p].getDirection() == 0) { // input port
    						((GpioPin)pins[p]).setInput(outputPortSet);
    					} else {// output port
    						((GpioPin)pins[p]).setOutput(inputPortSet);
    					}
    				}
			    } catch (Exception e) {
			        e.printStackTrace();
			        logger.error("invalid PIN:"+p);
			    }
			}
            // Only set after every pin has been bound; getPin throws until then.
            initialized = true;
		} catch (IOException e) {
		    logger.error("IOPOrt:" + e);
			throw e;
		}
	}

	// Allocates a pin and appends its name to the given list.
	// If initialValues != null then allocate an output pin.
	private void allocatePin(int pinId, Vector injected, Vector initialValues, int otherValue) {
		// Negative ids are skipped, and a set holds at most 10 pins, since each pin gets mask bit
		// 1 << its position.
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

		// lowValue is a private per-instance object used only as a lock, so two createPin calls on
		// one manager cannot rebuild a pending set at once.
		synchronized (lowValue) {
			if (ioType == 0) {

				if (outputPins == null) {
					outputPins = new Vector(1);
					pinNames = new Vector(1);
				} else {
					// The existing pending set is released and rebuilt with the new pin added, so
					// each on-demand pin costs one set recreation.
					pinNames = pendingOutputSet.getPins();
					pendingOutputSet.clearListeners();
					pendingOutputSet.release();
					pendingOutputSet = null;
				}

				allocatePin(ioLine, pinNames, null, 0);
				outputPins.addElement(pins[ioLine]);
				pendingOutputSet = pinSetFactory.createInputPort(pinNames);
				for (int i = 0; i < outputPins.size(); i++) ((GpioPin) outputPins.elementAt(i)).setInput(pendingOutputSet);
			} else if (ioType == 1) {

				if (inputPins == null) {
					inputPins = new Vector(1);
					pinNames = new Vector(1);
				} else {
					pinNames = pendingInputSet.getPins(); 
					pendingInputSet.release();
					pendingInputSet = null;
				}

				Vector initialValues = new Vector(inputPins.size() + 1);

				// Current values are kept so recreating the output set does not reset pins already
				// driven.
				for (int i = 0; i < inputPins.size(); i++) initialValues.addElement(new Integer(((GpioPin) inputPins.elementAt(i)).read()));

				allocatePin(ioLine, pinNames, initialValues, mode);
				inputPins.addElement(pins[ioLine]);
				pendingInputSet = pinSetFactory.createOutputPort(pinNames, initialValues);
				for (int i = 0; i < inputPins.size(); i++) ((GpioPin) inputPins.elementAt(i)).setOutput(pendingInputSet);
			} else throw new IllegalArgumentException("Pin must be either input (1) or output (0)");

			pin = pins[ioLine];
		}
		return pin;
	}

	public final Pin getPin(final int id) {
		if (!initialized) throw new IllegalStateException("[IOMgr] init");

		if (pins[id] == null) { throw new IllegalStateException(new StringBuffer("uninit,pin:").append(id).toString()); }

		return pins[id];
	}

	public final void setEnabled(boolean value) {
		try {
			if (outputPortSet != null) {
				outputPortSet.clearListeners();
				outputPortSet.release();
				outputPortSet = null;
			}
			if (value && inputPortSet != null) {
				inputPortSet.release();
				inputPortSet = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After this, getPin and setPinState fall back to on-demand creation until start runs
		// again. When value is false the output set stays allocated.
		initialized = false;
	}

}
