package com.galsatia.jrc;

/**
 * Indication to enable URC output after being disabled with
 * JRC_Event_URC_OUTPUT_DISABLE_IND
 */
public final class JRC_Event_URC_OUTPUT_ENABLE_IND extends JRC_Event
{
    public JRC_Event_URC_OUTPUT_ENABLE_IND()
    {
        // Carries no payload; the id alone restores URC output.
        super(JRC_EventId.E_JRC_URC_OUTPUT_ENABLE_IND.getId());
    }
}
