/*
 * Builds a 10-byte I/O configuration write request with one setting per byte after the type byte.
 * Its layout is the CopIoConfigRead response shifted one byte lower. Whole-byte setters overwrite
 * their byte. Per-channel setters read, modify and write packed bits, so they build on earlier
 * calls. reset clears everything except the type byte. Byte 9 is shared by setExtraSettings,
 * setPwrOut and setPoweroutBoost, so a later setExtraSettings replaces bits the other two set.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopAdConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopPwrOutWrite;

public class CopIoConfigWrite extends CopV1Command implements ICopIoConfig, ICopIoConfigWrite, ICopPwrOutWrite, ICopPulseCounterConfigWrite, ICopAdConfigWrite
{
    public static final int BUFFER_LENGTH = 10;

    public CopIoConfigWrite()
    {
        super(BUFFER_LENGTH);
        setType(COP_IO_CONFIG_WRITE);
    }

    public void setOutputConfig(int outputMask)
    {
        m_buffer[1] = (byte) (outputMask & 0xff);
    }

    public void setAdConfig(int config)
    {
        m_buffer[2] = (byte) (config & 0xff);
    }

    public void setPcntConfig(int config)
    {
        m_buffer[3] = (byte) (config & 0xff);
    }

    public void setDinInputNotificationConfig(int notifyConfig)
    {
        m_buffer[4] = (byte) ((notifyConfig >>> 8) & 0xff);
        m_buffer[5] = (byte) (notifyConfig & 0xff);
    }

    public void setAdDinReferenceLevel(int mV)
    {
        // Reference levels and hysteresis keep only the low seven bits, so larger values wrap: 130
        // becomes 2.
        m_buffer[6] = (byte) (mV & 0x7f);
    }

    public void setPcntDinReferenceLevel(int mV)
    {
        m_buffer[8] = (byte) (mV & 0x7f);
    }

    public void setDinHysteresis(int mV)
    {
        m_buffer[7] = (byte) (mV & 0x7f);
    }

    public void setExtraSettings(int extraSettings)
    {
	    m_buffer[9] = (byte) (extraSettings & 0xff);
    }

    public byte getOutputConfig()
    {
        return m_buffer[1];
    }
    
    public void setPwrOut(int ccwSetting)
    {
        // Only 0xC0, 0x80 and 0 are accepted. Each one clears the top two bits of byte 9, sets the
        // requested bits and keeps the low six bits.
        if(ccwSetting == 0xc0)
        {
            m_buffer[9] &= 0x3f;
            m_buffer[9] |= 0xc0;
        }
        else if(ccwSetting == 0x80)
        {
            m_buffer[9] &= 0x3f;
            m_buffer[9] |= 0x80;
        }
        else if(ccwSetting == 0)
        {
            m_buffer[9] &= 0x3f;
        }
        else
        {
            throw new IllegalArgumentException("PWR OUT STATE");
        }
    }

    public void setDinNotificationConfig(int digInputNro, int notifyConfig)
    {
        // Replaces the two-bit slot of input digInputNro (numbered from 1) in the 16-bit word from
        // bytes 4 and 5. Example: input 2 with config 3 clears bits 2 and 3, then ORs in 0x000C.
        int value = ((((m_buffer[4] & 0xff) << 8) + (m_buffer[5] & 0xff)) & (~(3 << ((digInputNro - 1) * 2)))) | ((notifyConfig & 0x03) << ((digInputNro - 1) * 2));

        // Bit 7 of the high byte is set on every per-input update.
        m_buffer[4] = (byte) (((value >> 8) & 0xff) | 0x80);
        m_buffer[5] = (byte) (value & 0xff);
    }

    public void setOutputConfig(int digOutputNro, int state)
    {
        // Outputs are numbered from 1. Output 3 gets mask 0x04.
        byte mask = (byte) (1 << (digOutputNro - 1));

        m_buffer[1] = (byte) (m_buffer[1] & ~mask);

        if(state == 1)
        {
            m_buffer[1] |= mask;
        }
        
        // Bit 7 is always set
        m_buffer[1] |= 0x80;
    }

    public void setPoweroutBoost(boolean enabled)
    {
        // Bit 3 (0x08) of byte 9 holds the boost flag. The other bits of that byte are kept.
        m_buffer[9] = (byte) (m_buffer[9] & ~(0x8));
        if(enabled)
        {
            m_buffer[9] = (byte) (m_buffer[9] | (0x8));
        }
    }

    public void setPcntConfig(int pulseCounterNro, int config)
    {
        int shiftAmount = pulseCounterNro - 1;

        // Two bits per counter in byte 3. Counter 2 with config 1 clears bits 2 and 3, then sets
        // 0x04.
        int bits = ((config & 0x03) << (shiftAmount * 2));

        m_buffer[3] = (byte) (m_buffer[3] & ~(0x03 << (shiftAmount * 2)));
        m_buffer[3] |= bits;
    }

    public void reset()
    {
        // The loop starts at 1 so that the type byte stays.
        for(int ii = 1; ii < m_buffer.length; ii++)
        {
            m_buffer[ii] = 0;
        }
    }

    /**
     * These three setters leave the buffer unchanged.
     */
    public void setPcntHysteresis(int config)
    {
    }

    public void setPwrLedControl1(boolean state)
    {
    }

    public void setPwrLedControl2(boolean state)
    {
    }
}
