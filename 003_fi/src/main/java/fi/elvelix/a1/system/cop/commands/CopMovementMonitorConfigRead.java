/*
 * Reads the configuration of one movement monitor feature. The constructor picks the request
 * length from the feature number and writes the feature into byte 1. parseResponse replaces the
 * buffer with the response, and the enabled flag, event flag and trailing configuration bytes are
 * read from it.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopMovementMonitorConfigRead extends CopV1Command implements ICopMovementMonitorConfig
{
    public CopMovementMonitorConfigRead(int feature)
    {
        int length;
        switch(feature)
        {
        // Features 3 and 4 get a 9-byte buffer, so getConfigurationData returns four bytes until a
        // response replaces the buffer.
        case 1:
        case 2:
        case 5:
        case 6:
        case 7:
        case 8:
            length = 7;
            break;
        case 3:
        case 4:
            length = 9;
            break;
        default:
            throw new IllegalArgumentException("CopMovementMonitorConfigWrite: Unsupported feature");
        }

        setBuffer(new byte[length]);
        setType(COP_MOVEMENT_MONITOR_CONFIG_READ);
        m_buffer[1] = (byte) (feature & 0xFF);
    }

    public boolean getEnabled()
    {
        // Flags are compared as signed bytes, so a value of 0x80 or more reads as false.
        return m_buffer[3] > 0;
    }

    public boolean getEvent()
    {
        return m_buffer[4] > 0;
    }

    public byte[] getConfigurationData()
    {
        // The configuration data is everything after byte 4, so its length follows the response,
        // not the feature.
        int length = m_buffer.length - 5;
        byte[] data = new byte[length];
        System.arraycopy(m_buffer, 5, data, 0, length);
        return data;
    }

    public void parseResponse(byte[] buffer)
    {
        m_buffer = buffer;
    }
}
