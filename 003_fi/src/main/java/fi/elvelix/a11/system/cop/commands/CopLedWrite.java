/*
 * Builds the LED write payload for four LEDs, A to D, written as device LED numbers 1 to 4.
 * Generic ids map as in CopLedRead: 3→A, 0→B, 1→C, 2→D. Each LED keeps a state and two blink
 * times. The setters update them, repack the 16-bit m_status through updateStatus and null the
 * inherited bytes field, while setLedStatus unpacks a status word back into the four states.
 * createData emits only LEDs whose state is nonzero, so a LED with state 0 is left out of the
 * payload.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.aseries.system.cop.interfaces.ICopLedWrite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CopLedWrite
        extends CopLedRead
        implements ICopLedWrite {

    /**
     * Both blink times of every LED start at this value, and reset restores it.
     */
    private final static int DEFAULT_BLINK_TIME_MS = 500;
    private int ledAstate = 0;
    private int ledBstate = 0;
    private int ledCstate = 0;
    private int ledDstate = 0;
    private int ledAtime1 = DEFAULT_BLINK_TIME_MS;
    private int ledAtime2 = DEFAULT_BLINK_TIME_MS;
    private int ledBtime1 = DEFAULT_BLINK_TIME_MS;
    private int ledBtime2 = DEFAULT_BLINK_TIME_MS;
    private int ledCtime1 = DEFAULT_BLINK_TIME_MS;
    private int ledCtime2 = DEFAULT_BLINK_TIME_MS;
    private int ledDtime1 = DEFAULT_BLINK_TIME_MS;
    private int ledDtime2 = DEFAULT_BLINK_TIME_MS;

    /**
     * Entry bytes: LED number, state, time1 high and low, time2 high and low.
     */
    private final static int LED_SETTINGS_ENTRY_LEN = 6;

    public CopLedWrite() {
        super(1032, 128);
    }

    protected byte[] createData() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // calculate number of leds are to be set
        int cntr = 0;
        if (ledAstate != (byte) 0) {
            cntr++;
        }
        if (ledBstate != (byte) 0) {
            cntr++;
        }
        if (ledCstate != (byte) 0) {
            cntr++;
        }
        if (ledDstate != (byte) 0) {
            cntr++;
        }

        output.write(cntr);// write number of LEDs to be set
        output.write(LED_SETTINGS_ENTRY_LEN); // write Size of entry in bytes
        if (ledAstate != (byte) 0) {
            output.write(1); // LED number
            output.write(ledAstate); // LED color and blink mode
            // (byte)(time >> 8) is masked again with 0xFF to give the high byte, e.g. 500 becomes
            // 0x01 then 0xF4.
            output.write((byte) (ledAtime1 >> 8) & 0x00FF);
            output.write((byte) (ledAtime1 & 0x00FF));
            output.write((byte) (ledAtime2 >> 8) & 0x00FF);
            output.write((byte) (ledAtime2 & 0x00FF));
        }
        if (ledBstate != (byte) 0) {
            output.write(2); // LED number
            output.write(ledBstate); // LED color and blink mode
            output.write((byte) (ledBtime1 >> 8) & 0x00FF);
            output.write((byte) (ledBtime1 & 0x00FF));
            output.write((byte) (ledBtime2 >> 8) & 0x00FF);
            output.write((byte) (ledBtime2 & 0x00FF));
        }
        if (ledCstate != (byte) 0) {
            output.write(3); // LED number
            output.write(ledCstate); // LED color and blink mode
            output.write((byte) (ledCtime1 >> 8) & 0x00FF);
            output.write((byte) (ledCtime1 & 0x00FF));
            output.write((byte) (ledCtime2 >> 8) & 0x00FF);
            output.write((byte) (ledCtime2 & 0x00FF));
        }
        if (ledDstate != (byte) 0) {
            output.write(4); // LED number
            output.write(ledDstate); // LED color and blink mode
            output.write((byte) (ledDtime1 >> 8) & 0x00FF);
            output.write((byte) (ledDtime1 & 0x00FF));
            output.write((byte) (ledDtime2 >> 8) & 0x00FF);
            output.write((byte) (ledDtime2 & 0x00FF));
        }
        // Example: only LED B at state 2 with default times gives 01 06 02 02 01 F4 01 F4.
        return output.toByteArray();
    }

    public void parseResponse(byte[] aData) throws IOException {
    }

    public void setLedState(int ledId, int state) {
        // Only ids 0–3 are accepted; the blink times of that LED keep their previous values.
        switch (ledId) {
            case 3:
                ledAstate = state;
                break;
            case 0:
                ledBstate = state;
                break;
            case 1:
                ledCstate = state;
                break;
            case 2:
                ledDstate = state;
                break;
            default:
                throw new IllegalArgumentException("LED ID "+ledId);
        }
        updateStatus();
        bytes = null;
    }

    public void setLedWithTimes(int ledId, int state, int time1, int time2) {
        // Same id mapping as setLedState, but both blink times are replaced as well.
        switch (ledId) {
            case 0:
                ledBstate = state;
                ledBtime1 = time1;
                ledBtime2 = time2;
                break;
            case 1:
                ledCstate = state;
                ledCtime1 = time1;
                ledCtime2 = time2;
                break;
            case 2:
                ledDstate = state;
                ledDtime1 = time1;
                ledDtime2 = time2;
                break;
            case 3:
                ledAstate = state;
                ledAtime1 = time1;
                ledAtime2 = time2;
                break;
            default:
                throw new IllegalArgumentException("LED ID");
        }
        updateStatus();
        bytes = null;
    }

    /**
     * Returns to the initial state; updateStatus then leaves m_status at 0.
     */
    public void reset() {
        ledAstate = 0;
        ledBstate = 0;
        ledCstate = 0;
        ledDstate = 0;
        ledAtime1 = DEFAULT_BLINK_TIME_MS;
        ledAtime2 = DEFAULT_BLINK_TIME_MS;
        ledBtime1 = DEFAULT_BLINK_TIME_MS;
        ledBtime2 = DEFAULT_BLINK_TIME_MS;
        ledCtime1 = DEFAULT_BLINK_TIME_MS;
        ledCtime2 = DEFAULT_BLINK_TIME_MS;
        ledDtime1 = DEFAULT_BLINK_TIME_MS;
        ledDtime2 = DEFAULT_BLINK_TIME_MS;
        updateStatus();
        bytes = null;
    }

    /**
     * Packed states, four bits per LED: B in bits 0–3, C in 4–7, D in 8–11 and A in 12–15, e.g.
     * B=1 and A=2 give 0x2001.
     */
    private int m_status;

    public int getLedStatus() {
        return m_status;
    }

    public void setLedStatus(int status) {
        // Replaces all four states from the word; the blink times and the bytes field are left
        // untouched.
        m_status = status;
        updateLocalLedStates();
    }

    void updateStatus() {
        // Starting from 0, the &= branches change nothing and the |= branches place each state; a
        // state wider than four bits overlaps the next LED's nibble.
        m_status = 0x0000;
        if (ledBstate == 0) {
            m_status &= 0xFFF0;
        } else {
            m_status |= ledBstate;
        }
        if (ledCstate == 0) {
            m_status &= 0xFF0F;
        } else {
            m_status |= ledCstate << 4;
        }
        if (ledDstate == 0) {
            m_status &= 0xF0FF;
        } else {
            m_status |= ledDstate << 8;
        }
        if (ledAstate == 0) {
            m_status &= 0x0FFF;
        } else {
            m_status |= ledAstate << 12;
        }
    }

    void updateLocalLedStates() {
        // Inverse of updateStatus for states 0–15.
        ledBstate = m_status & 0x000F;
        ledCstate = (m_status & 0x00F0) >> 4;
        ledDstate = (m_status & 0x0F00) >> 8;
        ledAstate = (m_status & 0xF000) >> 12;
    }
}
