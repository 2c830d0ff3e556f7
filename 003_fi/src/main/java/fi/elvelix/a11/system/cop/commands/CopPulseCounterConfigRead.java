/*
 * Queries the pulse counter configuration with an empty payload and keeps the raw reply. The
 * getters read fixed offsets from that reply: byte 2 is the reference level, byte 3 the
 * hysteresis, byte 4 the entry count and byte 5 the entry length, with entries starting at byte 6.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigRead;

import java.io.IOException;

/**
 * Pulse counter config read command.
 */
public class CopPulseCounterConfigRead extends CopV2Command implements ICopPulseCounterConfigRead {

    private static final int PCNT_SETTINGS_ENTRY_LEN = 2;
    private static final int PCNT_SETTING_NO_CHANGE = -1;
    
    /** Pulse counter response */
    private byte [] m_response = new byte[20];
    
    /**
     * Create new command
     */
    public CopPulseCounterConfigRead() {
        super(1030, 1);
    }

    protected byte[] createData() {
        return NULL_DATA;
    }

    public void parseResponse(byte[] response) throws IOException {
        m_response = response;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigRead#getPcntConfig(int)
     */
    public int getPcntConfig(int pcntNumber) {
        int entryLen = m_response[5];
        int entries = m_response[4];
        // Capping end at the reply length keeps the scan start inside the received bytes; e.g. 2
        // entries of length 2 give end 10, so entries starting at bytes 6 and 8 are checked.
        int end = Math.min(6 + entries*entryLen, m_response.length);
        // Returned when no entry's first byte matches pcntNumber, including before any reply, when
        // the zero-filled buffer holds no entries.
        int res = PCNT_SETTING_NO_CHANGE;
        for (int pos = 6; pos < end; pos += entryLen) {
            if (m_response[pos] == pcntNumber) {
                res = m_response[pos+1];
                break;
            }
        }
        return res;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigRead#getPcntHysteresis()
     */
    public int getPcntHysteresis() {
        return m_response[3] & 0xff;
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigRead#getPcntDinReferenceLevel()
     */
    public int getPcntDinReferenceLevel() {
        return m_response[2] & 0xff;
    }
}
