/*
 * Builds a 32-byte I/O write request. Byte 1 holds the output states, bytes 2 and 3 a 16-bit LED
 * word, and the later bytes big-endian 16-bit times. The WithTimes methods update one LED's or
 * output's slot in place and write its two times, so calls for different channels can be combined
 * in one request.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedWrite;

public class CopIoWrite extends CopV1Command implements ICopIo, ICopLedWrite, ICopIoWrite
{
    public static final int BUFFER_LENGTH = 32;
    
    public CopIoWrite()
    {
        setBuffer(new byte[BUFFER_LENGTH]);
        setType(COP_IO_WRITE);
    }

    /**
     * Sets the status of all leds
     */
    public void setLedStatus(int ledMask)
    {
        m_buffer[2] = (byte) ((ledMask >>> 8) & 0xff);
        m_buffer[3] = (byte) (ledMask & 0xff);
    }

    public void setOutputStatus(int outputMask)
    {
        m_buffer[1] = (byte) (outputMask & 0xff);
    }

    public byte getOutputStatus()
    {
        return m_buffer[1];
    }

    public int getLedStatus()
    {
        // The high byte keeps its sign, so 0x80 or more in byte 2 gives a negative result.
        return (m_buffer[2] << 8) + (m_buffer[3] & 0xff);
    }

    public void setLedWithTimes(int ledNo, int status, int time1, int time2)
    {
        // Replaces the LED's 4-bit slot in the 16-bit word. Both bytes are read as unsigned
        // values before masking.
        int value = ((((m_buffer[2] & 0xff) << 8) + (m_buffer[3] & 0xff)) & (~(  0x0f <<  (ledNo << 2)))) | (status << (ledNo << 2));

        m_buffer[2] = (byte) ((value >> 8) & 0xff);
        m_buffer[3] = (byte) (value & 0xff);

        // time1 goes to offset 4 + 4 × ledNo and time2 two bytes later. LED 1 writes bytes 8–9 and
        // 10–11.
        setInt(4, time1, ledNo);
        setInt(6, time2, ledNo);
    }

    public void setOutWithTimes(int outputNo, int opt1, int time1, int time2)
    {

        // Two bits per output in byte 1, so output 1 clears bits 2 and 3. opt1 is not masked, so
        // any bits above its slot are ORed in as given.
        int value = ((((int) m_buffer[1] & 0xff) & (~(0x03 <<  (outputNo << 1)))) | (opt1 << (outputNo << 1)));

        m_buffer[1] = (byte) (value & 0xff);

        // Output times start at offset 20. Output 2 writes bytes 28 to 31. Output 3 would index
        // past the 32-byte buffer and throw ArrayIndexOutOfBoundsException.
        setInt(20, time1, outputNo);
        setInt(22, time2, outputNo);
    }

    private void setInt(int offset, int value, int ledOrButtonNo)
    {
        // Only indexes 0 to 3 are accepted. Each index spans four bytes, so the two 16-bit times
        // of one channel sit side by side.
        if(ledOrButtonNo > 3 || ledOrButtonNo < 0)
        {
            throw new IllegalArgumentException("invalid index");
        }
        offset += ledOrButtonNo << 2;

        m_buffer[offset++] = (byte) ((value >> 8) & 0xff);
        m_buffer[offset] = (byte) (value & 0xff);
    }
}
