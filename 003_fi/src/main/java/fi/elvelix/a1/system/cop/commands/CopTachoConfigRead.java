/*
 * Reads the tacho configuration: parseResponse adopts the reply buffer, after which device and
 * interface are bytes 2 and 3 and the event value is bytes 4–5.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopTachoConfigRead extends CopV1Command implements ICopTachoConfig {
    public CopTachoConfigRead() {
        super(6);
        setType(COP_TACHO_CONFIG_READ);
    }
    
    public void parseResponse(byte[] buffer) {
        m_buffer = buffer;
        setType(COP_TACHO_CONFIG_READ);
    }
    
    public byte getDevice() {
        return m_buffer[2];
    }
    
    public byte getInterface() {
        return m_buffer[3];
    }
    
    public int getEvents() {
        // Big-endian unsigned: byte 4 = 0x01 and byte 5 = 0x02 give 258.
        return ((m_buffer[5]&0xFF) + ((m_buffer[4]&0xFF)<<8));
    }
}
