/*
 * Reads LED states from a response made of a LED count, an entry size and entries of LED number
 * and state. getLedStatus maps a generic id to a device LED number and searches the entries, so
 * parseResponse must have run first.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedRead;

import java.io.IOException;

public class CopLedRead
        extends CopV2Command
        implements ICopLedRead {

    private byte[] m_response;

    public CopLedRead() {
        super(1032, 1);
    }

    /**
     * Lets a subclass such as CopLedWrite use the same class with another command or version.
     */
    public CopLedRead(int command, int version) {
        super(command, version);
    }

    public int getLedStatus(int ledId) {
        // map the generic LED id to the device LED number
        switch (ledId) {
            case 3:
                ledId = 1;
                break;
            case 0:
                ledId = 2;
                break;
            case 1:
                ledId = 3;
                break;
            case 2:
                ledId = 4;
                break;
        }
        int numOfLeds = m_response[0];
        int LedItemSize = m_response[1];

        // Device numbers are 1-based, so a number equal to the count is accepted; when no entry
        // matches, the result is 0.
        if (ledId > numOfLeds) {
            throw new IllegalArgumentException("LED ID");
        }

        int index = 2;
        while (index < m_response.length) {
            if ((ledId == m_response[index])) {
                return m_response[index + 1];
            }
            index = index + LedItemSize;
        }
        return 0;
    }

    protected byte[] createData() {
        return NULL_DATA;
    }

    public void parseResponse(byte[] aData) throws IOException {
        m_response = aData;
    }
}
