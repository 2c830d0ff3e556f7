/*
 * Watches incoming unsolicited result strings and calls the driver's eventIntActive when one
 * starts with "\r\n^SCPOL: ", has this handler's pin digit at index 10 and the digit 1 at index
 * 12.
 */
package fi.elvelix.a1.system.cop;

import fi.elvelix.a1.system.at.IUrcHandler;

public class EventIntUrcHandler implements IUrcHandler
{
	private final ICopDriver m_parent;
	private final String m_testString;
	private final int m_pin;
	
	public EventIntUrcHandler(final ICopDriver parent, final int pin)
	{
		if (parent == null)
			throw new IllegalArgumentException("null arg");
		m_pin = pin;
		m_parent = parent;
		m_testString = "\r\n^SCPOL: ";
	}
		
	public void handleUrc(String urc)
	{
		if (!urc.startsWith(m_testString))
			return;
		
		try
		{
			int iopin = Character.digit(urc.charAt(10), 10);
			if (iopin != m_pin)
				return;
			
			iopin = Character.digit(urc.charAt(12), 10);
			if (iopin != 1)
				return;
			m_parent.eventIntActive();
		} catch (final Exception e)
		{
			return;
		}
	}	
}
