/*
 * Reuses the tacho data layout with the record moved to offset 5, because bytes 2–4 hold an event
 * counter and a 16-bit big-endian active-event mask. isEventActive is true when any bit of the
 * given mask is set in that value.
 */
package fi.elvelix.a1.system.cop.commands;

public class CopTachoEventRead extends CopTachoDataRead {
    
    public CopTachoEventRead() {
        super(110, 0x63, 5);
    }

    public byte getEventCounter() {
        return m_buffer[2];
    }
    
    public int getActiveEvents() {
        return (((m_buffer[3]&0xFF)<<8)+(m_buffer[4]&0xFF));
    }
    
    public boolean isEventActive(int event) {
        int res = (((m_buffer[3]&0xFF)<<8)+(m_buffer[4]&0xFF))&event;
        if (res != 0)
            return true;
        else
            return false;
    }
}
