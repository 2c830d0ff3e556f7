/*
 * Turns a general status report into dispatcher events. When clearEvent returns true for the
 * CAN-active event, the CAN event is dispatched only if status bit 0x8000 is also set. When it
 * returns true for the tacho RDL event, the tacho event is always dispatched.
 */
package fi.elvelix.a11.system.can;

import fi.elvelix.a1.system.cop.IProcessCopGeneralStatusEvent;
import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;

/**
 * <br/>
 * <p>Title: CopCanProcessGeneralStatus.java </p>
 * <p>Description: <ins>CopCanProcessGeneralStatus</ins> </p>
 */
public class CopCanProcessGeneralStatus implements IProcessCopGeneralStatusEvent {

  /**
   * Field m_dispatcher
   */
  private IEventDispatcher m_dispatcher;
  /**
   * These two static instances are reused for every dispatch, so all listeners receive the same
   * objects.
   */
  private final static SimpleEvent CAN_EVENT = new SimpleEvent(24);
  private final static SimpleEvent TACHO_EVENT = new SimpleEvent(34);

  /**
   * Constructor for CopCanProcessGeneralStatus.java
   * @param d IEventDispatcher
   */
  public CopCanProcessGeneralStatus(IEventDispatcher d) {
    m_dispatcher = d;
  }

  /**
   * @see fi.elvelix.a1.system.cop.IProcessCopGeneralStatusEvent#processGeneralStatus(fi.elvelix.a1.system.cop.commands.ICopGeneralStatus)
   * Method processGeneralStatus
   * @param s ICopGeneralStatus
   */
  public void processGeneralStatus(ICopGeneralStatus s) {
      if(s.clearEvent(ICopGeneralStatus.EVENT_CAN_ACTIVE)) {
          if((s.getStatus()&0x8000L)!=0) {
              m_dispatcher.dispatchEvent(CAN_EVENT);
          }
      }
      // This is checked separately from the CAN branch, so one call can dispatch both events.
      if(s.clearEvent(ICopGeneralStatus.EVENT_TACHO_RDL)) {
          m_dispatcher.dispatchEvent(TACHO_EVENT);
      }
  }

}
