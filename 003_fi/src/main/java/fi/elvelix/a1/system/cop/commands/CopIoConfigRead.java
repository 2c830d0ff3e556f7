/*
 * Reads the I/O configuration as an 11-byte response. Each setting is an unsigned byte at a fixed
 * offset, and per-channel helpers shift and mask the packed bit fields. Several accessors return
 * constant false or 0 whatever the response holds. Every other getter reads m_buffer directly, so
 * the response must be in place before they are called.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopAdConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigRead;

public class CopIoConfigRead extends CopV1Command implements ICopIoConfig, ICopIoConfigRead, ICopAdConfigRead, ICopPulseCounterConfigRead
{
    public CopIoConfigRead()
    {
        super(COP_IO_CONFIG_READ, 11);
    }

    public int getAdConfig()
    {
        return (m_buffer[3] & 0xff);
    }

    public int getDinHysteresis()
    {
        return (m_buffer[8] & 0xff);
    }

    public int getDinNotificationConfig()
    {
        // The notification config is a big-endian 16-bit value built from bytes 5 and 6.
        return ((m_buffer[5] & 0xff) << 8) + (m_buffer[6] & 0xff);
    }

    public int getAdDinReferenceLevel()
    {
        return (m_buffer[7] & 0xff);
    }

    public int getOutputConfig()
    {
        return (m_buffer[2] & 0xff);
    }

    public int getPcntConfig()
    {
        return (m_buffer[4] & 0xff);
    }

    public int getPcntDinReferenceLevel()
    {
        return (m_buffer[9] & 0xff);
    }

    public int getExtraSettings()
    {
        return (m_buffer[10] & 0xff);
    }

    public int getDinNotificationConfig(int digInputNro)
    {
        // Two bits per input, numbered from 1. Input 3 uses bits 4 and 5, so a config of 0x0030
        // gives 3.
        return ((getDinNotificationConfig() >> ((digInputNro - 1) * 2)) & 0x03);
    }

    public int getOutputConfig(int digOutputNro)
    {
        // One bit per output, numbered from 1. Output 2 reads bit 1.
        return ((getOutputConfig() >> (digOutputNro - 1)) & 0x01);
    }

    public boolean getPowerBoostStatus()
    {
        return false;
    }

    public boolean getDoutBoostStatus()
    {
        // The boost flag is bit 6 (0x40) of the output configuration byte.
        return (0 != (getOutputConfig() & 0x40));
    }

    public int getPcntConfig(int pulseCounterNro)
    {
        pulseCounterNro--;
        // Counters are numbered from 1 and each has two bits of byte 4. Counter 2 reads bits 2 and
        // 3, and the 0x03 mask keeps only those two bits.
        return (((int) m_buffer[4] >> (pulseCounterNro * 2)) & 0x03);
    }

    public int getPcntHysteresis()
    {
        return 0;
    }

    public boolean getPwrLedControl1()
    {
       return false;
    }

    public boolean getPwrLedControl2()
    {
        return false;
    }
}
