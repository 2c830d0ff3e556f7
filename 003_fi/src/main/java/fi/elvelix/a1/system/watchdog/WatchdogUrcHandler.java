/*
 * Turns ^SCPOL unsolicited result codes into watchdog state changes: when the digit after the
 * 10-character prefix equals the pin, the digit after the comma goes to wdCpuStateChanged, so
 * "\r\n^SCPOL: 5,1" with pin 5 reports state 1.
 */
package fi.elvelix.a1.system.watchdog;

import fi.elvelix.a1.system.at.IUrcHandler;

class WatchdogUrcHandler implements IUrcHandler
{
	private final IWatchdog m_parent;

	private final String urcPrefix;

	private final int m_pin;

	public WatchdogUrcHandler(IWatchdog parent, int pin)
	{
		if (parent == null) {
			throw new IllegalArgumentException("null WD");
		}

		m_pin = pin;
		m_parent = parent;
		urcPrefix = "\r\n^SCPOL: ";
	}

	/* (non-Javadoc)
	 * @see fi.elvelix.a1.system.at.IUrcHandler#handleUrc(java.lang.String)
	 */
	@Override
	public void handleUrc(String urc)
	{
		if (!urc.startsWith(urcPrefix)) {
			return;
		}

		// A code too short for these indexes throws and is dropped.
		try {
			// pin digit follows the prefix, state digit follows the comma
			if (Character.digit(urc.charAt(10), 10) == m_pin) {
				m_parent.wdCpuStateChanged(Character.digit(urc.charAt(12), 10));
			}
		} catch (Exception e) {
			// ignore
		}
	}
}
