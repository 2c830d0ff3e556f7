package com.galsatia.jrc;

/**
 * This class provides an empty JRC event (which consists of only the
 * eventId) notifying that a state is entered.
 *
 */
public final class JHSM_Event_STATE_ENTER extends JRC_Event {
    /**
     * Posts only the event id from the E_JHSM_STATE_ENTER entry; the event carries no payload.
     */
    public JHSM_Event_STATE_ENTER() {
        super(JRC_EventId.E_JHSM_STATE_ENTER.getId());
    }
}
