/*
 * Represents one GPIO pin as a bit within a shared multi-pin port. An input pin reads its masked
 * bit from an IInPort and is notified of port changes; an output pin rewrites only its own bit of
 * an IOutPort. After construction, call the initialize overload matching the direction, which
 * records the initial bit and, for inputs, registers this object as listener. PIN_LOCK guards the
 * cached state between getPinState, which fires the listener on the caller's thread, and
 * portValueChanged, which starts a new thread.
 */
package fi.elvelix.a1.system.io;

import com.galsatia.io.InPortListener;

import fi.elvelix.a1.system.utils.IExecuteInt;

import java.io.IOException;

/**
 * This class is a wrapper for InPort and Out port.
 * created those to observe changes on port , and get values of input.
 *
 * Output port is used only get current status of port and  update when is input or output changed.
 *
 */
public final class PortGpio implements IGpio, InPortListener, Runnable {

	private final int m_pinNr;

	private final int m_direction;

	private IOutPort m_outPort;
	private int m_portMask;

	private IInPort m_inPort;

	private IExecuteInt m_listener;
	private int m_listenerIdentifier;

	private int m_inState;

	private Object PIN_LOCK = new Object();;

	private String m_pinString;

	public PortGpio(int pinNr, int direction, int initOut) throws IOException {
		super();

		// Pin numbers from 0 to 24 inclusive are accepted.
		if ( ((pinNr < 0) || (pinNr > 24)) )
			throw new IllegalArgumentException("Pin nr 0<=n<=24.");

		// initOut is the bit mask, not a state: it must be positive and either 1 or even. For
		// example, 1, 2 and 8 pass, while 0, 3 and -2 fail.
		if (initOut < 1 ||(initOut != 1 &&  initOut % 2 == 1))
			throw new IllegalArgumentException("invalid portMask");

		m_portMask = initOut;

		m_pinNr = pinNr;

		m_direction = direction;

		// The pin name is one-based, so pin 0 gives GPIO1.
		m_pinString = "GPIO" + (pinNr + 1);
	}

	public void initialize(IOutPort outPort) throws IOException {
		// Only input pins are rejected here; any other direction value is accepted.
		if(m_direction == IGpio.GPIO_DIRECTION_INPUT) {
			throw new IllegalArgumentException("invalid pin direction");
		}
		m_outPort = outPort;

		enablePin();

	}

	public void initialize(IInPort inPort) throws IOException {
		if(m_direction == IGpio.GPIO_DIRECTION_OUTPUT) {
			throw new IllegalArgumentException("invalid pin direction");
		}

		m_inPort = inPort;

		enablePin();

		m_inPort.addListener(this);

	}

	protected void enablePin() throws IOException {
		int portVal = 0;
		if(m_inPort != null) {
			portVal = m_inPort.getValue();
		} else if(m_outPort != null) {
			portVal = m_outPort.getValue();
		}

		// m_inState holds the masked bit, not 0/1. With mask 4 and a port value of 6 it is 4.
		m_inState = (portVal & (m_portMask));
	}

	public void closePin() {
		try {
			suppressPolling();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getPinState() throws IOException {
		if(m_inPort != null) {
			synchronized (PIN_LOCK) {
				// Reading the port here also fires the listener synchronously when this pin's bit
				// changed since the last read or event.
				int curinSt =  (m_inPort.getValue() & m_portMask);
				if(curinSt != m_inState) {
					m_inState = curinSt;
					if (m_listener != null) {
						m_listener.execute(m_listenerIdentifier);
					}
				}
			}
		}

		// Any non-zero masked value maps to HIGH.
		return m_inState == 0 ? IGpio.GPIO_STATE_LOW : IGpio.GPIO_STATE_HIGH;
	}

	public void setPinState(int state) throws IOException {
		// Input pins and pins without an output port ignore writes without error.
		if (m_direction == IGpio.GPIO_DIRECTION_INPUT || m_outPort == null) {
			return;
		}else if (state == IGpio.GPIO_STATE_HIGH) {
			m_inState = m_portMask;
		}else{
			m_inState = 0;
		}

		// The read-modify-write under the port's monitor keeps the other pins' bits. For example,
		// 0b1010 with mask 0b0010 set LOW becomes 0b1000.
		synchronized (m_outPort) {
			int val = m_outPort.getValue();
			val &= ~m_portMask;
			m_outPort.setValue(val | m_inState);
		}
	}

	public int invertPinState() throws IOException {
		// For an output pin this reads the cached m_inState, because only input pins hold a port
		// to query.
		int state = getPinState() == IGpio.GPIO_STATE_HIGH ?IGpio.GPIO_STATE_LOW : IGpio.GPIO_STATE_HIGH;
		setPinState(state);
		return state;
	}

	public void activatePolling() throws IOException {
		if (m_inPort != null)
			m_inPort.addListener(this);

		// The listener is registered before this check runs, so the exception comes after
		// registration.
		if (m_listener == null)
			throw new IllegalArgumentException("Need to use setListener to monitor PIN!");
	}

	public void suppressPolling() throws IOException {
		if(m_inPort != null) {
			m_inPort.removeListener(this);
			// Once the input port is dropped, getPinState returns the last cached state and
			// activatePolling has no port to register on.
			m_inPort = null;
		}
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a1.system.io.IGpio#getDirection()
	 */
	public int getDirection() {
		return m_direction;
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a1.system.io.IGpio#getPinNr()
	 */
	public int getPinNr() {
		return m_pinNr;
	}

	public void setListener(IExecuteInt executer, int id) {
		m_listener = executer;
		m_listenerIdentifier = id;
	}

	/* (non-Javadoc)
	 * @see com.galsatia.io.InPortListener#portValueChanged(int)
	 */
	public void portValueChanged(int value) {
		synchronized (PIN_LOCK) {
			// Only a change in this pin's bit counts; changes to other pins on the shared port are
			// ignored.
			int curinSt =  (value & m_portMask);
			if(curinSt != m_inState) {
				m_inState = curinSt;
				if (m_listener != null) {
					// The listener runs on a new thread so that the port's callback returns at
					// once.
					new Thread(this).start();
				}
			}

		}
	}

	public String getPinString() {
		return m_pinString;
	}

	@Override
	public void run() {
		// Runs only when started by portValueChanged, which has already checked that a listener is
		// set.
		m_listener.execute(m_listenerIdentifier);
	}
}
