/*
 * Fills a five-byte tacho configuration write request: device at byte 1, interface at byte 2 and a
 * 16-bit event value, high byte first, at bytes 3–4.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopTachoConfigWrite extends CopV1Command implements ICopTachoConfig {
    public CopTachoConfigWrite()
    {
        super(5);
        setType(COP_TACHO_CONFIG_WRITE);
    }

    public void setDevice(byte device) {
        m_buffer[1] = device;
    }

    public void setInterface(byte face) {
        m_buffer[2] = face;
    }

    public void setEvents(int events) {
        // Only the low 16 bits are sent, so 0x12345 becomes 0x23, 0x45.
        m_buffer[3] = (byte)((events>>8)&0xFF);
        m_buffer[4] = (byte)(events&0xFF);
    }
}
