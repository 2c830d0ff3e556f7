/*
 * First phase of a two-phase information read. The request names a block number, and the response
 * gives the software version, the payload byte count and the field count. parseResponse must run
 * before getReadCommand, which builds the matching CopInfoRead from those parsed values.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;

public class CopInfoReadInit extends CopV1Command implements ICopV1TwoPhaseReadCommand
{
    /**
     * Response bytes 2 to 5 hold the version, two byte-count bytes and the field count, so six
     * bytes cover the whole response.
     */
    static final int BUFFER_LENGTH = 6;

    public static final int INFO_DEVICE = 0;
    public static final int INFO_GENERAL = 1;

    private int m_fieldCount;
    private int m_byteCount;
    private int m_swVersion;

    public CopInfoReadInit(int blockNumber)
    {
        super(BUFFER_LENGTH);
        setType(COP_INFO_READ_INIT);
        setBlockNumber(blockNumber);
    }

    public int getBlockNumber()
    {
        return ((int) m_buffer[1]);
    }

    public void setBlockNumber(int blockNumber)
    {
        // Only blocks 0, 1 and 2 are accepted.
        if(blockNumber < 0 || blockNumber > 2)
        {
            throw new IllegalArgumentException("block invalid");
        }

        m_buffer[1] = (byte) (blockNumber & 0xff);
    }

    public void parseResponse(byte[] response)
    {
        m_swVersion = response[2] & 0xff;
        // The byte count is big-endian: bytes 0x01 and 0x2C give 300. The value 0xFFFF is treated
        // as no data and becomes 0.
        m_byteCount = (response[3] & 0xff) << 8;
        m_byteCount += (response[4] & 0xff);

        if(m_byteCount >= 0xffff)
        {
            m_byteCount = 0;
        }

        m_fieldCount = (response[5] & 0xff);
    }

    public int getFieldCount()
    {
        return m_fieldCount;
    }

    public int getByteCount()
    {
        return m_byteCount;
    }

    public int getCopSwVersion()
    {
        return m_swVersion;
    }

    public ICopV1Command getReadCommand()
    {
        // A byte count above 450 makes the CopInfoRead constructor throw IllegalArgumentException.
        return new CopInfoRead(m_byteCount, m_fieldCount, m_swVersion);
    }
}
