/*
 * Reads the motion sensor configuration, where byte 2 is the mode that decides how the later bytes
 * are read. parseResponse stores the response and caches that mode. Each getter then returns its
 * field only in the modes that use it, and 0 in any other mode. Mode 1 carries two sensitivities
 * and a wake time. Modes 2 and 3 carry acceleration limits, timeouts and a wake limit, with limits
 * in units of 1 mg in mode 2 and 10 mg in mode 3.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopMotionSensorConfigRead extends CopV1Command implements ICopIButtonConfig
{
    public static final int BUFFER_LENGTH = 9;
    /**
     * Cached from byte 2 by parseResponse. It stays 0 until then, so the mode-dependent getters
     * return 0.
     */
    private int m_mode;

    public CopMotionSensorConfigRead()
    {
        super(BUFFER_LENGTH);
        setType(COP_MOTION_SENSOR_CONFIG_READ);
    }

    public void parseResponse(byte[] buffer)
    {
        m_buffer = buffer;
        m_mode = ((int) buffer[2]) & 0xff;
    }

    /**
     * True if enabled
     */
    public boolean getEnabled()
    {
        // Any nonzero mode counts as enabled.
        return (m_buffer[2] != 0);
    }

    public int getSensitivity1()
    {
        if(m_mode == 1)
        {
            return (((int) m_buffer[3]) & 0xff);
        }
        return 0;
    }

    public int getSensitivity2()
    {
        if(m_mode == 1)
        {
            return (((int) m_buffer[4]) & 0xff);
        }
        return 0;
    }

    /**
     * Mode = 1 only
     */
    public long getWaketime()
    {
        if(m_mode == 1)
        {
            // The wake time starts at byte 5, which overlaps the bytes that modes 2 and 3 use for
            // timeouts.
            return getLong(5, m_buffer);
        }
        return 0;
    }

    public int getMode()
    {
        return m_mode;
    }

    public int getStartAccelerationLimitMg()
    {
        if(m_mode == 2)
        {
            return m_buffer[3] & 0xff;
        }
        else if(m_mode == 3)
        {
            // Mode 3 stores tens of mg: a byte of 25 gives 250 mg.
            return (m_buffer[3] & 0xff) * 10;
        }
        else
        {
            return 0;
        }
    }

    public int getStopAccelerationLimitMg()
    {
        if(m_mode == 2)
        {
            return m_buffer[4] & 0xff;
        }
        else if(m_mode == 3)
        {
            return (m_buffer[4] & 0xff) * 10;
        }
        else
        {
            return 0;
        }
    }

    public int getStartTimeout()
    {
        // Timeouts are returned for every mode from 2 up, including values above 3.
        if(m_mode >= 2)
        {
            return m_buffer[5] & 0xff;
        }
        else
        {
            return 0;
        }
    }

    public int getStopTimeout()
    {
        if(m_mode >= 2)
        {
            return m_buffer[6] & 0xff;
        }
        else
        {
            return 0;
        }
    }

    public int getWakeTimeout()
    {
        if(m_mode >= 2)
        {
            return m_buffer[7] & 0xff;
        }
        else
        {
            return 0;
        }
    }

    public int getWakeLimit()
    {
        if(m_mode == 2)
        {
            return m_buffer[8] & 0xff;
        }
        else if(m_mode == 3)
        {
            return (m_buffer[8] & 0xff) * 10;
        }
        else
        {
            return 0;
        }
    }
}
