package com.sun.jme.toolkit.jsr253.shared;

/**
 * The MTA (Multimedia Telephony) service provides an simple example of a
 * shared (client-to-client) exported interface. This interface is implemented
 * by the server side of this service and is exported to (and to be used by)
 * register clients. It provides basic call (session) management through
 * creating, terminating and establishing client-to-client call (sessions).
 */
public interface MtaServerInterface
{
    /**
     * Start a call/session to another party
     *
     * @param from The telephone number of the caller (us)
     * @param to The telephone number of the callee
     * @return 0 if successful, otherwise failure code
     */
    int connect(String from, String to);

     /**
     * Accept an incoming call/session
     *
     * @param from The telephone number of the caller
     * @param to The telephone number of the callee (us)
     * @return 0 if successful, otherwise failure code
     */
    int accept(String from, String to);

    /**
     * Drop/terminate a call (session)
     *
     * @param from The telephone number of the caller (us)
     * @param to The telephone number of the party to drop/terminate from
     * @return 0 if successful, otherwise failure code
     */
    int terminate(String from, String to);
}
