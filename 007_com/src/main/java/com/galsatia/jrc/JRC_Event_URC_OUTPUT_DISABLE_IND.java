package com.galsatia.jrc;

/**
 * Indication to disable URC output
 */
public final class JRC_Event_URC_OUTPUT_DISABLE_IND extends JRC_Event
{
    public JRC_Event_URC_OUTPUT_DISABLE_IND()
    {
        // Carries no payload; the id alone requests that URC output stop.
        super(JRC_EventId.E_JRC_URC_OUTPUT_DISABLE_IND.getId());
    }
}
