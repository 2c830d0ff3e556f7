package com.galsatia.jrc;

/**
 * Indication for informing that stream reader and writer threads should
 * be disabled for interface 'm_IoDevice'
 */
public final class JRC_Event_IO_CHANNEL_DISABLE_IND extends JRC_Event
{
	public JRC_IoDevice m_IoDevice;

	public JRC_Event_IO_CHANNEL_DISABLE_IND(JRC_IoDevice ioDevice)
	{
		super(JRC_EventId.E_JRC_IO_CHANNEL_DISABLE_IND.getId());
		// A missing device is rejected at construction, so receivers can use m_IoDevice without a
		// null check.
		if (ioDevice==null)
		{
			throw new NullPointerException();
		}
		m_IoDevice=ioDevice;
	}
}
