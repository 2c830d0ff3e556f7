package com.sun.jme.toolkit.jsr253.shared;

/**
 * This interface is implemented on the client side to receive notification
 * from the MTA server about calls/sessions events, such as incoming calls,
 * established calls and terminated calls.
 *
 */

public interface MtaClientCallback
{
    /**
     * Notification of an incoming call from another client
     *
     * @param from The telephone number of the caller
     *
     * @param to The telephone number of the callee (us)
     */
    void notifyIncomingCall(String from, String to);

    /**
     * The other party has accepted the call
     * @param to The telephone number of the party that accepted the call (us)
     */
    void notifyAcceptedCall(String to);

    /**
     * The call/session is terminated
     * @param to The telephone number of the party that terminated the call (us)
     */
    void notifyTerminatedCall(String to);
}
