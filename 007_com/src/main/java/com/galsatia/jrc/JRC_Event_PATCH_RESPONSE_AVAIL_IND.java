/*
 * Indication with no payload, identified only by E_JRC_PATCH_RESPONSE_AVAIL_IND.
 */
package com.galsatia.jrc;

public final class JRC_Event_PATCH_RESPONSE_AVAIL_IND extends JRC_Event
{
	public JRC_Event_PATCH_RESPONSE_AVAIL_IND()
	{
		super(JRC_EventId.E_JRC_PATCH_RESPONSE_AVAIL_IND.getId());
	}
}
