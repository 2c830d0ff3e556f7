/*
 * Requests the device capability block with an empty payload and decodes fields from the stored
 * raw response when a getter is called. parseResponse keeps the response and computes m_offset,
 * which skips a five-byte header plus one two-byte capability word per serial port. All getters
 * except getSerialPortCount and getSerialCapabilities read relative to that offset. The getters
 * index m_response directly, so parseResponse must run before any of them.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

public class CopCapabilitiesRead extends CopV2Command {

    // capabilities are stored (now) as 16 bit in the following format:
    //
    // bit   function                    values
    // -----+---------------------------+-----------------
    // 0    RS-232 (200V protected)
    // 1    RS-485 (200V protected)
    // 2    K-Line (200V protected)
    // 3    not used
    // 4    not used
    // 5    not used
    // 6    not used
    // 7    not used
    //
    // 8    Flow control              off/on
    // 9    not used
    // 10   not used
    // 11   not used
    // 12   not used
    // 13   not used
    // 14   not used
    // 15   not used


    public static final int UART_CAPABILITIES_RS_232 = 1;
    public static final int UART_CAPABILITIES_RS_485 = 2;
    public static final int UART_CAPABILITIES_KLINE = 4;

    public static final int UART_CAPABILITIES_FLOW_CONTROL = 256;

    /**
     * Start of the block after the serial table, e.g. 2 ports give 5 + 2*2 = 9.
     */
    private int m_offset;
    private byte[] m_response;

    public CopCapabilitiesRead() {
        super(258, 1);
    }

    protected byte[] createData() {
        return NULL_DATA;
    }

    public void parseResponse(byte[] aData) throws IOException {
        m_response = aData;
        try {
            // If the response is shorter than five bytes, the exception is printed and m_offset
            // keeps its previous value (0 on a fresh object).
            m_offset = 5 + ((int) m_response[4] & 0xff) * 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSerialPortCount() {
        return ((int) m_response[4] & 0xff);
    }

    public int getInputCount() {
        return ((int) m_response[m_offset] & 0xff);
    }

    public int getAdCount() {
        return ((int) m_response[m_offset + 1] & 0xff);
    }

    public int getOutputCount() {
        return ((int) m_response[m_offset + 2] & 0xff);
    }

    public int getPulseCounterCount() {
        return ((int) m_response[m_offset + 3] & 0xff);
    }

    public int getLedCount() {
        return ((int) m_response[m_offset + 4] & 0xff);
    }

    public boolean is1WireAvailable() {
        return (m_response[m_offset + 5] & 0x01) != 0;
    }

    public boolean isWlanAvailable() {
        return (getHwOptions() & 0x01) != 0;
    }

    public boolean isBleAvailable() {
        return (getHwOptions() & 0x08) != 0;
    }

    public int getHwOptions() {
        // Not masked with 0xff, so a byte with the top bit set comes back negative; sign extension
        // keeps the low bits, so the 0x01 and 0x08 tests above still work.
        return m_response[m_offset + 15];
    }

    public int getNewFeatures() {
        // The four bytes need at least m_offset + 21 response bytes; shorter responses report 0
        // instead of throwing.
        if (m_response.length > m_offset + 20) {
            return ((int) m_response[m_offset + 17] & 0xff) << 24 |
                    ((int) m_response[m_offset + 18] & 0xff) << 16 |
                    ((int) m_response[m_offset + 19] & 0xff) << 8 |
                    (int) m_response[m_offset + 20] & 0xff;
        } else {
            return 0;
        }
    }

    public int getGpsType() {
        return ((int) m_response[m_offset + 6] & 0xff);
    }

    public int getAccMaximumRange() {
        // Big-endian 16-bit value, e.g. bytes 0x01 0x90 give 400.
        return ((((int) m_response[m_offset + 7] & 0xff) << 8) + ((int) m_response[m_offset + 8] & 0xff));
    }

    public int getCanCount() {
        return ((int) m_response[m_offset + 11] & 0xff);
    }

    public int getSerialCapabilities(int aIndex) {
        if (aIndex >= getSerialPortCount()) {
            return 0;
        }
        // Serial entries follow the count byte at index 4, two bytes each, high byte first; an
        // index at or past the count gives 0.
        int offset = 5 + aIndex * 2;
        return (((int) m_response[offset] & 0xff) << 8) + ((int) m_response[offset + 1] & 0xff);
    }

    public int getCanCapabilities() {
        int offset = m_offset + 12;
        // Same big-endian 16-bit read as the serial words, taken from offsets 12 and 13 after the
        // serial table.
        return (((int) m_response[offset] & 0xff) << 8) + ((int) m_response[offset + 1] & 0xff);
    }

}
