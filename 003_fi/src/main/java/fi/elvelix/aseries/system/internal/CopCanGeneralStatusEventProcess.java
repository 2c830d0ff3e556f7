/*
 * Turns coprocessor general-status flags into dispatched events. When the CAN-active flag is set,
 * status bits choose which events to send. One bit wakes every thread waiting on the shared lock,
 * and processing is then passed on to an optional chained processor. The tacho flag is handled on
 * its own.
 */
package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;

public class CopCanGeneralStatusEventProcess implements IGeneralStatusProcess {

    private static final SimpleEvent CAN_EVENT = new SimpleEvent(24);
    private static final SimpleEvent TACHO_EVENT = new SimpleEvent(34);
    /**
     * Static, so each new instance replaces the lock used by all instances.
     */
    private static Object LOCK;
    private IGeneralStatusProcess m_pr; // for multiple processing

    public CopCanGeneralStatusEventProcess(IGeneralStatusProcess copStsProcess , Object lock) {
        m_pr = copStsProcess;       
        CopCanGeneralStatusEventProcess.LOCK = lock;
    }

    public void processCanEvent(ICopGeneralStatus generalIS, IEventDispatcher eventDispatcher) {
        // clearEvent returning true means the flag was set; the status bits are only examined in
        // that case.
        if(generalIS.clearEvent(ICopGeneralStatus.EVENT_CAN_ACTIVE)) {
            long status = generalIS.getStatus();
            if((status & 0x8000L) != 0) {
                eventDispatcher.dispatchEvent(CAN_EVENT);
            }
            if((status & 0x100000L) != 0) {
                eventDispatcher.dispatchEvent(new SimpleEvent(35));
            }
            if((status & 0x200000L) != 0) {
                // Threads waiting on LOCK must hold it to be woken, so notifyAll runs inside its
                // monitor.
                synchronized(LOCK) {
                    LOCK.notifyAll();
                }
            }
            if(m_pr != null) {
                m_pr.processCanEvent(generalIS, eventDispatcher);
            }
        }
        if(generalIS.clearEvent(ICopGeneralStatus.EVENT_TACHO_RDL)) {
            eventDispatcher.dispatchEvent(TACHO_EVENT);
        }
    }

}
