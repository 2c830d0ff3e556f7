package com.galsatia.jrc;

/**
 * This class provides an empty JRC event (which consists of only the
 * eventId) notifying that a state has changed.
 *
 */
public final class JHSM_Event_STATE_CHANGED extends JRC_Event {
    /**
     * Posts only the event id from the E_JHSM_STATE_CHANGED entry; the event carries no payload.
     */
    public JHSM_Event_STATE_CHANGED() {
        super(JRC_EventId.E_JHSM_STATE_CHANGED.getId());
    }
}
