/*
 * Reads the I/O status. parseResponse keeps the response as the buffer and also copies four status
 * bytes into a separate array. The getters then decode inputs, ignition, outputs, LED states,
 * per-input transition counters, and 16-bit LED and output timing entries from fixed offsets. The
 * constructor allocates 40 bytes, and the timing getters refuse any response shorter than that.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedRead;

public class CopIoRead extends CopV1Command implements ICopIoRead, ICopLedRead
{
    public static final int BUFFER_LENGTH = 40;

    /**
     * Six bytes are allocated, but parseResponse fills only the first four, so the last two stay
     * zero.
     */
    private byte[] ioStatus = new byte[6];

    public CopIoRead()
    {
        setBuffer(new byte[BUFFER_LENGTH]);
        setType(COP_IO_READ);
    }

    public void parseResponse(byte[] response)
    {
        this.ioStatus[0] = response[2];
        this.ioStatus[1] = response[3];
        this.ioStatus[2] = response[4];
        this.ioStatus[3] = response[5];

        m_buffer = response;
        // Byte 0 of the stored response is overwritten with 43. The caller's array changes too,
        // because it is the same object.
        m_buffer[0] = 43;
    }

    public boolean getInputStatus(int inputNo)
    {
        // Inputs are numbered from 0 here. Input 2 tests bit 2 of byte 2. Bit 7 of that byte is
        // the ignition flag read by getIgnStatus.
        int mask = 1 << inputNo;
        return ((m_buffer[2] & mask) == mask);
    }

    public boolean getIgnStatus()
    {
        return (m_buffer[2] & 0x80) == 0x80;
    }
    
    public int getDinTransitions(int dinNo)
    {
        // Transition counters start at byte 6, one unsigned byte per input.
        return m_buffer[6 + dinNo] & 0xff;
    }

    public int getOutputStatus(int outputNo)
    {
        // Two bits per output in byte 3. Output 1 reads bits 2 and 3.
        return (((m_buffer[3] & 0xff) >> (outputNo << 1)) & 0x03);
    }

    public int getLedStatus(int ledNo)
    {
        // Four bits per LED in the big-endian word from bytes 4 and 5. LED 1 reads bits 4 to 7 of
        // that word.
        return (((((m_buffer[4] & 0xff) << 8) + (m_buffer[5] & 0xff)) >> (ledNo << 2)) & 0x0f);
    }

    public byte[] getIoStatus()
    {
        return ioStatus;
    }

    public int getLedTime(int ledNo, int frame)
    {
        // LED times start at offset 10 and output times at offset 26.
        return getInt(10, frame, ledNo);
    }

    public int getOutTime(int outputNo, int frame)
    {
        return getInt(26, frame, outputNo);
    }

    private int getInt(int offset, int frame, int ledOrButtonNo)
    {
        // Rejects numbers other than 0 or 1, frames outside 0 to 3, and responses shorter than 40
        // bytes or too short to hold the requested entry.
        if(ledOrButtonNo < 0 || ledOrButtonNo > 1 || frame > 3 || frame < 0 || m_buffer.length < BUFFER_LENGTH
                || m_buffer.length < offset + (((frame << 1) + ledOrButtonNo) << 1) + 2)
        {
            throw new IllegalArgumentException("inv param req");
        }

        // Each frame has two 16-bit entries indexed by the number 0..1. For example, frame 1 with
        // number 1 reads from offset + 6. The 40-byte buffer ends inside the output area, so there
        // frame 3 holds only number 0.
        offset += ((frame << 1) + ledOrButtonNo) << 1;

        // Big-endian: bytes 0x01 and 0xF4 give 500.
        return (((m_buffer[offset++] & 0xff) << 8) + ((m_buffer[offset] & 0xff)));
    }

    public int getNumberOfInputs()
    {
        // A fixed count that does not depend on the response.
        return 6;
    }

    public boolean containsLedStatus()
    {
        return true;
    }
}
