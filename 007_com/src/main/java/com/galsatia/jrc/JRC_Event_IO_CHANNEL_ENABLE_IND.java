package com.galsatia.jrc;

/**
 * Indication for informing that stream reader and writer threads should
 * be enabled for interface 'm_IoDevice'
 */
public final class JRC_Event_IO_CHANNEL_ENABLE_IND extends JRC_Event
{
	/**
	 * Never null after construction, because the constructor rejects null.
	 */
	public JRC_IoDevice m_IoDevice;
	/**Logical Device i.e Usb or Uart*/
    JRC_LogicalDevice m_logicalDevice;
    /**Unique physical port index for a logical device*/
    int m_uniqueIndex;
    private JRC_Log m_log = JRC_Log.getLogger("jrc.event");

	public JRC_Event_IO_CHANNEL_ENABLE_IND(JRC_IoDevice ioDevice,JRC_LogicalDevice logicalDevice,int uniqueIndex)
	{
		super(JRC_EventId.E_JRC_IO_CHANNEL_ENABLE_IND.getId());
		// Only the I/O device is checked; the logical device may still be null.
		if (ioDevice==null)
		{
			throw new NullPointerException();
		}
		m_IoDevice = ioDevice;
        m_logicalDevice=logicalDevice;
        m_uniqueIndex = uniqueIndex;
        // Logs the port index so enable requests can be traced for each port.
        m_log.info("[JRC_Event_IO_CHANNEL_ENABLE_IND]" + "JRC_Event_IO_CHANNEL_ENABLE_IND::constructor, m_uniqueIndex = " + m_uniqueIndex);
	}

}
