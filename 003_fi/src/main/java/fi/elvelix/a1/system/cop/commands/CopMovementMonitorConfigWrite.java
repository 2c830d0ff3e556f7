/*
 * Builds an 8-byte movement monitor configuration write for one feature. Byte 1 is the feature,
 * bytes 2 and 3 are the enabled and event flags, and the bytes from 4 on are the feature data.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopMovementMonitorConfigWrite extends CopV1Command implements ICopMovementMonitorConfig
{
    public CopMovementMonitorConfigWrite(int feature)
    {
        setBuffer(new byte[8]);
        setType(COP_MOVEMENT_MONITOR_CONFIG_WRITE);
        m_buffer[1] = (byte) (feature & 0xFF);
    }

    public void setEnabled(boolean enabled)
    {
        m_buffer[2] = enabled ? (byte) 1 : 0;
    }

    public void setEvent(boolean event)
    {
        m_buffer[3] = event ? (byte) 1 : 0;
    }

    public void setConfigurationData(byte[] data)
    {
        // At most four bytes fit. Shorter data leaves the remaining bytes as they were, which is
        // zero unless set earlier.
        if(data.length > m_buffer.length - 4)
        {
            throw new IllegalArgumentException("Cfg too long");
        }

        System.arraycopy(data, 0, m_buffer, 4, data.length);
    }
}
