package com.galsatia.jrc;

/**
 * URC that is sent during the system startup
 */
public class JRC_Urc_SYSSTART extends JRC_Urc_Extended
{
	/**
	 * Fixed ^SYSSTART name, so the base class gives it URC id 0.
	 */
	public JRC_Urc_SYSSTART()
	{
		super("^SYSSTART", JRC_UrcBufferPolicy.HOLD_LAST, JRC_UrcNonIdlePolicy.IN_BAND);
	}

}
