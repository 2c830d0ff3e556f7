/*
 * Drives one module GPIO pin with AT commands through a static IAtManager, which must be set
 * (IoManager.setObjects does this) before any pin is built. The constructor validates its
 * arguments, opens the pin with ^SCPIN, and prebuilds the ^SSIO set and ^SGIO get commands. Most
 * commands go through checkResp, which turns a response without OK into IOException. Polling is
 * toggled with ^SCPOL, and handleUrc matches polling notifications to this pin and calls the
 * listener.
 */
package fi.elvelix.a1.system.io;

import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.utils.IExecuteInt;

import java.io.IOException;

final class Tc65Gpio implements IGpio {
	final static String AT_FAIL = "IO AT err";
	private final static String PIN_INIT = "^SCPIN=1,";

	/**
	 * Shared by every pin object, so the last call to setAtManager wins for all of them.
	 */
	private static IAtManager m_atManager;

	private final int m_pinNr;

	private final int m_direction;

	private final char[] PIN_SET;
	private final String PIN_GET;

	private IExecuteInt m_listener;
	private int m_identifier;

	/**
	 * Do NOT ASSIGN MULTIPLE GPIO objects for the same pin nr, or "IO AT err" error might occur
	 * @param pinNr
	 * @param direction 1 == Output 0 = input
	 * @param initOut
	 * @throws IOException
	 */
	protected Tc65Gpio(int pinNr, int direction, int initOut) throws IOException {
		super();

		if ( ((pinNr < 0) || (pinNr > 24)) )
			throw new IllegalArgumentException("Pin nr 0<=n<=24.");

		if  ((direction == IGpio.GPIO_DIRECTION_INPUT || direction == IGpio.GPIO_DIRECTION_OUTPUT) == false)
			throw new IllegalArgumentException("Dir (0/1)");

		// Unlike PortGpio, initOut here is a plain 0/1 state, not a mask.
		if ((initOut == 0 || initOut == 1) == false)
			throw new IllegalArgumentException("State (0/1)");

		m_pinNr = pinNr;
		m_direction = direction;

		// The set command is stored without the state digit, which setPinState appends. For
		// example, pin 5 with state 1 sends ^SSIO=5,1.
		PIN_SET = (new StringBuffer().append("^SSIO=").append(m_pinNr).append(",").toString()).toCharArray();
		PIN_GET = new StringBuffer().append("^SGIO=").append(m_pinNr).toString();

		enablePin(initOut);
	}

	public static void setAtManager(IAtManager atman) {
		m_atManager = atman;
	}

	/**
	 * Start using a pin...
	 *
	 * @param state
	 */
	protected void enablePin(int state) throws IOException{
		StringBuffer sb = new StringBuffer();

		sb.append(PIN_INIT).append(m_pinNr).append(",").append(m_direction);

		// Only outputs pass an initial state. Pin 3 as output with state 1 gives ^SCPIN=1,3,1,1,
		// while as input it gives ^SCPIN=1,3,0.
		if (m_direction == 1)
			sb.append(",").append(state);

		checkResp(sb.toString());
	}

	public void closePin() {
		StringBuffer sb = new StringBuffer();

		sb.append("^SCPIN=0,").append(m_pinNr);

		// The response is not checked here, so closing does not throw on a reply without OK.
		m_atManager.sendAt(sb.toString());
	}

	private static String checkResp(String at) throws IOException {
		String resp = m_atManager.sendAt(at);

		// Any response containing OK passes; otherwise the response text is appended to the
		// exception message.
		if (resp.indexOf("OK") == -1)
			throw new IOException(AT_FAIL + resp);

		return resp;
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a1.system.io.IGpio#getPinState()
	 */
	public int getPinState() throws IOException{
		String resp = checkResp(PIN_GET);
		// The single character at index 9 of the response is parsed as the state; a non-digit
		// there throws NumberFormatException.
		return Integer.parseInt(resp.substring(9, 10));
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a1.system.io.IGpio#setPinState(int)
	 */
	public void setPinState(int state) throws IOException {
		// Input pins ignore writes without error.
		if (m_direction == IGpio.GPIO_DIRECTION_INPUT)
			return;

		checkResp(new StringBuffer().append(PIN_SET).append(state).toString());
	}

	public int invertPinState() throws IOException {
		// Reads the pin over AT first and then writes the opposite state, costing two AT round
		// trips.
		int state = getPinState() == IGpio.GPIO_STATE_HIGH ?IGpio.GPIO_STATE_LOW : IGpio.GPIO_STATE_HIGH;
		setPinState(state);
		return state;
	}

	public void activatePolling() throws IOException {
		checkResp(new StringBuffer().append("^SCPOL=1,").append(m_pinNr).toString());
	}

	public void suppressPolling() throws IOException {
		checkResp(new StringBuffer().append("^SCPOL=0,").append(m_pinNr).toString());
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
		m_identifier = id;
	}

	/**
	 * Only polling URCs are handled; the pin number is read as the digits starting at index 10.
	 */
	public void handleUrc(String urc) {
		// Must start with newline
		if (!urc.startsWith("\r\n^SCPOL: "))
			return;

		try {
			// The prefix is 10 characters long, so the digits begin right after it. For example,
			// text "7,1" after the prefix yields pin 7.
			int end = 10;
			while (end < urc.length() && Character.isDigit(urc.charAt(end)))
				end++;
			// Exceptions, such as no digits after the prefix or no listener set, are caught and
			// the URC is dropped.
			if (Integer.parseInt(urc.substring(10, end)) == m_pinNr)
				m_listener.execute(m_identifier);
		} catch (Exception e) {
		}
	}
}
