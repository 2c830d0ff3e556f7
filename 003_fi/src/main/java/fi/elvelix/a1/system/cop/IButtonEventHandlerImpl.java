/*
 * Turns successive iButton reads into event 11 dispatches through the IEventDispatcher. It keeps
 * the last dispatched read in m_iButtonStatus so that each new read is judged against it.
 * handleIButtonEvent compares the new read's login state and identification with that stored read.
 * Before dispatching the new read, it may first dispatch a copy of the stored read with bit 0x04
 * of buffer byte 2 cleared. It uses m_invalidLogin to carry an invalid read from one call to the
 * next. setIButtonStatus seeds the stored read without dispatching, and handleCopOperation
 * separately sets bit 0x20 of the 1-wire configuration through a read-modify-write on the driver.
 */
package fi.elvelix.a1.system.cop;

import fi.elvelix.a1.system.cop.commands.CopIButtonRead;
import fi.elvelix.a1.system.cop.commands.ICopIButtonRead;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;

public class IButtonEventHandlerImpl {
    /**
     * Identification sentinel: a read that matches it, or whose family code is 0, counts as having
     * no valid identification in every check below.
     */
    private static final byte[] NULL_IBUTTON = new byte[6];
    private IEventDispatcher m_dispatcher;
    /**
     * Set when a logged-in read with no valid identification arrives while the stored read is
     * logged in; the next not-logged-in invalid read then borrows the stored read, and every
     * dispatch clears the flag.
     */
    private boolean m_invalidLogin;

    

    /**
     * Last dispatched or seeded read, compared against each new read; it starts as an empty
     * CopIButtonRead.
     */
    ICopIButtonRead m_iButtonStatus = new CopIButtonRead();
    
    public IButtonEventHandlerImpl(IEventDispatcher dispatcher) {
        
        this.m_dispatcher = dispatcher;
    }

    /**
     * Returns true only for a logged-in invalid read when the stored read is not logged in; every
     * early return skips both the dispatch and the update of the stored read.
     */
    public boolean handleIButtonEvent(ICopIButtonRead currStatus, boolean isEvent) {
        if (currStatus.getLoginStatus()) {
            // If logged in, but no valid IDENT taken, raise also
            // invalid event
            if (currStatus.arraysEqual(currStatus.getIdentification(),
                    NULL_IBUTTON)
                    || (currStatus.getFamilyCode() == (byte) 0)) {
                System.out.println("IBUTTON INVALID");
                if (m_iButtonStatus.getLoginStatus()) {
                    m_invalidLogin = true;
                    return false;
                }
                return true;
            }
            // Check if new event is coming
            if (m_iButtonStatus.getLoginStatus()) {
                System.out.println("IBUTTON LOGIN");
                if (!currStatus.arraysEqual(m_iButtonStatus.getIdentification(),
                        currStatus.getIdentification())) {
                    // Do "logout" event for previous one before logging in with
                    // new one
                	System.out.println("IBUTTON DO LOGOUT BEFORE LOGIN");
                    // A different identification arrived, so a copy of the stored read with bit
                    // 0x04 cleared is dispatched first and listeners see the old one leave before
                    // the new one; the stored read itself is not modified.
                    ICopCommand cmd = clone(m_iButtonStatus);
                    cmd.getBuffer()[2] = (byte) (cmd.getBuffer()[2] & ~0x04);
                    IEvent copButtonEvent = new SimpleEvent(11);
                    copButtonEvent.setDataObject(cmd);
                    m_dispatcher.dispatchEvent(copButtonEvent);
                    // Pause between the two dispatches; an interrupted sleep does not stop the new
                    // read from being dispatched.
                    try {
                        Thread.sleep(40);
                    } catch (Exception e1) {
                    }
                } else if(!isEvent) {
                    // IdButton login already logged in. No
                    // new identification. not an iButton event. Needs
                    // explicit logout.
                    return false;
                }
            }
        } else {
            // If this is invalid identification request
            if (currStatus.arraysEqual(currStatus.getIdentification(),
                    NULL_IBUTTON)
                    || (currStatus.getFamilyCode() == (byte) 0)) {
                if (m_invalidLogin) {
                    // Replaces the invalid read with a copy of the stored read, with bit 0x04
                    // cleared, carrying over only bytes 14 to 17 from the new read.
                    ICopIButtonRead sts = clone(m_iButtonStatus);
                    sts.getBuffer()[2] = (byte) (sts.getBuffer()[2] & ~0x04);
                    System.arraycopy(currStatus.getBuffer(), 14, sts
                            .getBuffer(), 14, 4);
                    currStatus = sts;
                }
            }
        }
        System.out.println("IBUTTON LOGIN DISPATCH");

        IEvent copButtonEvent = new SimpleEvent(11);
        copButtonEvent.setDataObject(currStatus);
        m_dispatcher.dispatchEvent(copButtonEvent);


        m_invalidLogin = false;

        // Stores the dispatched read, which may be the substituted copy, as the reference for the
        // next call.
        m_iButtonStatus = currStatus;
        return false;
    }
    
    /**
     * Deep-copies only the buffer into a new CopIButtonRead, so bit changes on the copy leave the
     * original untouched.
     */
    private ICopIButtonRead clone(ICopIButtonRead cmd) {
        byte[] bufData = cmd.getBuffer();
        byte[] cloneData = new byte[bufData.length];
        System.arraycopy(bufData, 0, cloneData, 0, bufData.length);
        CopIButtonRead clone = new CopIButtonRead();
        clone.setBuffer(cloneData);
        return clone;
    }

    /**
     * Stores only a read with a valid identification; it neither dispatches nor touches
     * m_invalidLogin.
     */
    public void setIButtonStatus(ICopIButtonRead read) {
        if (!(read.arraysEqual(read.getIdentification(),
                NULL_IBUTTON)
                || (read.getFamilyCode() == (byte) 0)))
            m_iButtonStatus = read;
    }
    
    public ICopIButtonRead getIButtonStatus() {
        return m_iButtonStatus;
    }

    /**
     * Read-modify-write: byte 2 of the read response is ORed with 0x20 and sent back in a two-byte
     * write request. If either send throws, the trace is printed and nothing is rethrown, and a
     * failed read means no write is sent.
     */
    public void handleCopOperation(ICopDriver copDriver) {
        try {
            // Read 1-wire config, set bit 0x20 and write it back
            CopV1Command copLed = new CopV1Command(new byte[] {
                    ICopV1Command.COP_1WIRE_CONFIG_READ, 0x00, 0x00 }, true);
            copDriver.sendCommand(copLed);
            byte[] buf = copLed.getBuffer();
            
            byte state = buf[2];
            state |= 0x20;
            state &= 0xFF;

            copLed.setBuffer(new byte[]{
            ICopV1Command.COP_1WIRE_CONFIG_WRITE,
                state
            });
            copDriver.sendCommand(copLed);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    
    }

}
