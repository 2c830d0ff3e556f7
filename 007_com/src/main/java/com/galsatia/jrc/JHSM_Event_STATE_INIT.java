package com.galsatia.jrc;

/**
 * This class provides an empty JRC event (which consists of only the
 * eventId) notifying that a state is initialized.
 */
public final class JHSM_Event_STATE_INIT extends JRC_Event {
    /**
     * Posts only the event id from the E_JHSM_STATE_INIT entry; the event carries no payload.
     */
    public JHSM_Event_STATE_INIT() {
        super(JRC_EventId.E_JHSM_STATE_INIT.getId());
    }
}
