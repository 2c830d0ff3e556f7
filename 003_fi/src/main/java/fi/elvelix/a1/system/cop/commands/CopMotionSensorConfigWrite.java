/*
 * Builds the motion sensor configuration write request. Byte 1 is the mode, and bytes 2 to 7 are
 * read according to that mode. The layout is the read response shifted down one byte, with the
 * same 1 mg and 10 mg units. The mode is fixed at construction. Each setter checks it and throws
 * IllegalArgumentException when the field does not belong to that mode, so fields for modes 2 and
 * 3 need the mode constructor.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopMotionSensorConfigWrite extends CopV1Command implements ICopIButtonConfig
{
    public static final int MODE_MOTION_SENSOR_DISABLED = 0;
    public static final int MODE_MOTION_SENSOR_COMPATIBILITY = 1;
    public static final int MODE_MOTION_SENSOR_MG = 2;
    public static final int MODE_MOTION_SENSOR_10MG = 3;

    public static final int BUFFER_LENGTH = 8;
    /**
     * Set only by the mode constructor. The no-argument constructor leaves it at 0, which permits
     * only the sensitivity and wake-time setters.
     */
    private int m_mode;

    public CopMotionSensorConfigWrite()
    {
        super(BUFFER_LENGTH);
        setType(COP_MOTION_SENSOR_CONFIG_WRITE);
    }

    public CopMotionSensorConfigWrite(int mode)
    {
        super(BUFFER_LENGTH);
        setType(COP_MOTION_SENSOR_CONFIG_WRITE);
        // The mode is written without a range check, masked to one byte. Only 0 to 3 match the
        // constants above.
        m_buffer[1] = (byte) (mode & 0xff);
        m_mode = mode;
    }

    /**
     * When enabled in disabled mode, mode 1 is used.
     */
    public void setEnabled(boolean enabled)
    {
        if(enabled)
        {
            // Enabling in mode 0 writes 1 into the request but leaves m_mode at 0, so the setters
            // still follow mode 0 rules.
            if(m_mode == MODE_MOTION_SENSOR_DISABLED)
            {
                m_buffer[1] = (byte) 1;
            }
            else
            {
                m_buffer[1] = (byte) (m_mode & 0xff);
            }
        }
        else
        {
            // Disabling writes 0 but keeps m_mode, so a later setEnabled(true) restores the
            // constructed mode.
            m_buffer[1] = 0;
        }
    }

    /**
     * Sensitivity 1, mode =[0, 1] 3..9
     */
    public void setSensitivity1(int sensitivity1)
    {
        if(m_mode < 2)
        {
            // Both the mode check and the range check throw before anything is written, so the
            // previous byte stays.
            if(sensitivity1 >= 3 && sensitivity1 <= 9)
            {
                m_buffer[2] = (byte) (sensitivity1 & 0xff);
            }
            else
            {
                throw new IllegalArgumentException("Invalid param: s1: " + sensitivity1);
            }
        }
        else
        {
            throw new IllegalArgumentException("Invalid param: mode does not support sensitivity.");
        }
    }

    /**
     * Sensitivity 2, mode =[0, 1] 35..65
     */
    public void setSensitivity2(int sensitivity2)
    {
        if(m_mode < 2)
        {
            if(sensitivity2 >= 35 && sensitivity2 <= 65)
            {
                m_buffer[3] = (byte) (sensitivity2 & 0xff);
            }
            else
            {
                throw new IllegalArgumentException("Invalid param: s2: " + sensitivity2);
            }
        }
        else
        {
            throw new IllegalArgumentException("Invalid param: mode does not support sensitivity.");
        }
    }

    /**
     * Mode = [0, 1] only. Written as four bytes, most significant first.
     */
    public void setWaketime(long waketimeSeconds)
    {
        if(m_mode < 2)
        {
            // Only the low four bytes are kept. Example: 3600 seconds is written as 0x00, 0x00,
            // 0x0E, 0x10.
            m_buffer[4] = (byte) ((waketimeSeconds >> 24) & 0xffL);
            m_buffer[5] = (byte) ((waketimeSeconds >> 16) & 0xffL);
            m_buffer[6] = (byte) ((waketimeSeconds >> 8) & 0xffL);
            m_buffer[7] = (byte) (waketimeSeconds & 0xffL);
        }
        else
        {
            throw new IllegalArgumentException("Invalid param: mode does not support waketime.");
        }
    }

    /**
     * Mode = 2, 0 .. 255 mg
     * Mode = 3, 0 .. 2550 mg
     */
    public void setStartAccelerationLimitMg(int limitMg)
    {
        if(m_mode == 2)
        {
            // In mode 2, values above 255 wrap: 300 is stored as 44.
            m_buffer[2] = (byte) (limitMg & 0xff);
        }
        else if(m_mode == 3)
        {
            // Mode 3 stores tens of mg using integer division: 255 mg becomes 25, which reads back
            // as 250.
            m_buffer[2] = (byte) ((limitMg / 10) & 0xff);
        }
        else
        {
            throw new IllegalArgumentException("Invalid param: mode does not support limit.");
        }
    }

    /**
     * Mode = 2, 0 .. 255 mg
     * Mode = 3, 0 .. 2550 mg
     */
    public void setStopAccelerationLimitMg(int limitMg)
    {
        if(m_mode == 2)
        {
            m_buffer[3] = (byte) (limitMg & 0xff);
        }
        else if(m_mode == 3)
        {
            m_buffer[3]= (byte) ((limitMg / 10) & 0xff);
        }
        else
        {
            throw new IllegalArgumentException("Invalid param: mode does not support limit.");
        }
    }

    /**
     * Mode = 2..3, 0 .. 255 s
     */
    public void setStartTimeout(int timeoutSeconds)
    {
        if(m_mode >= 2)
        {
            // Timeouts are accepted in every mode from 2 up, and values above 255 wrap.
            m_buffer[4] = (byte) (timeoutSeconds & 0xff);
        }
        else
        {
            throw new IllegalArgumentException("Invalid param: mode does not support limit.");
        }
    }

    /**
     * Mode = 2..3, 0 .. 255 s
     */
    public void setStopTimeout(int timeoutSeconds)
    {
        if(m_mode >= 2)
        {
            m_buffer[5] = (byte) (timeoutSeconds & 0xff);
        }
        else
        {
            throw new IllegalArgumentException("Invalid param: mode does not support limit.");
        }
    }

    /**
     * Mode = 2..3, 0 .. 255 s
     */
    public void setWakeTimeout(int timeout)
    {
        if(m_mode >= 2)
        {
            m_buffer[6] = (byte) (timeout & 0xff);
        }
        else
        {
            throw new IllegalArgumentException("Invalid param: mode does not support limit.");
        }
    }

    /**
     * Mode = 2, 0 .. 255 mg
     * Mode = 3, 0 .. 2550 mg
     */
    public void setWakeLimit(int limitMg)
    {
        if(m_mode == 2)
        {
            // The wake limit uses byte 7, which in modes 0 and 1 holds the last wake-time byte.
            m_buffer[7] = (byte) (limitMg & 0xff);
        }
        else if(m_mode == 3)
        {
            m_buffer[7] = (byte) ((limitMg / 10) & 0xff);
        }
        else
        {
            throw new IllegalArgumentException("Invalid param: mode does not support limit.");
        }
    }
}
