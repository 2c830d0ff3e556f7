package fi.elvelix.a11.system.can;

/**
 * Parser for CAN data read through cop bus
 *
 * Message:
 * 0 Port number
 * 1 Protocol Identifier
 * 2 Bus status
 * 2 Bit 0 => Port active
 * 2 Bit 1 => Protocol active
 * 2 Bit 2 => Tx error
 * 2 Bit 3 => Bus error
 * 2 Bit 4 => Message overflow
 * 2 Bit 5 => Tx ongoing
 * 3 Number of data records returned
 * 4 Data info length
 */
public class CanDataParser implements ICanDataParser {

    public ICanDataRecord[] parse(byte[] bs) {
        return parseRecords(bs);
    }

    /**
     * Parses records
     */
    public ICanDataRecord[] parseRecords(byte[] bs) {
        // Five header bytes come before the first record: port, protocol id, status, record count
        // and info length.
        int currentOffset = 5;
        if (bs == null || bs.length < currentOffset) {
            return new ICanDataRecord[0];
        }
        return parseDataRecords(currentOffset, bs, bs[2] & 0xff //Bus status
                , bs[3] & 0xff //Number of data records returned
                , bs[4] & 0xff //Data info length
                , bs[0] & 0xff //Port number
                , bs[1] & 0xff); //Protocol Identifier;
    }

    public ICanDataRecord[] parseDataRecords(int currentOffset, byte[] bs, int status, int recordCount, int dataInfoLn, int canPort, int protocolId) {
        // A count byte of 0 gives an empty array. Slots stay null when the buffer runs out before
        // the count is reached.
        int loops = Math.max(0, recordCount);
        ICanDataRecord[] dataParts = new ICanDataRecord[loops];
        for (int i = 0; i < loops; i++) {
            // Skips a record whose info block or length-prefixed data would run past the buffer.
            if (!recordFits(currentOffset, bs, dataInfoLn)) {
                break;
            }
            CanDataRecord rec = parseDataRecord(currentOffset, bs, dataInfoLn);
            rec.setCanPort(canPort);
            rec.setProtocolId(protocolId);
            rec.setStatus(status);
            dataParts[i] = rec;
            currentOffset = calculateNextRecordOffset(currentOffset, bs, dataInfoLn);
            // Stops when the buffer is used up; -1 comes from calculateNextRecordOffset.
            if (currentOffset < 0 || currentOffset >= bs.length) {
                break;
            }
        }
        return dataParts;
    }

    /**
     * Checks that a whole record starting at the given offset lies inside the buffer.
     */
    private boolean recordFits(int offset, byte[] bs, int dataInfoLn) {
        if (bs == null || offset < 0 || dataInfoLn < 0) {
            return false;
        }
        // Long sum keeps a large offset plus info length from wrapping.
        long lnOffset = (long) offset + dataInfoLn;
        if (lnOffset + 2 > bs.length) {
            return false;
        }
        // Two-byte big-endian length after the info block, e.g. 0x01 0x02 gives 258.
        int dataLn = ((bs[(int) lnOffset] & 0xff) << 8) + (bs[(int) lnOffset + 1] & 0xff);
        return lnOffset + 2 + dataLn <= bs.length;
    }


    /**
     * Parses a single data record starting at the given offset.
     */
    public CanDataRecord parseDataRecord(int currentOffset, byte[] p_bs, int dataInfoLn) {
        CanDataRecord rec = new CanDataRecord();

        // Data info
        byte[] dataInfo = new byte[dataInfoLn];
        System.arraycopy(p_bs, currentOffset, dataInfo, 0, dataInfoLn);
        rec.setDataInfo(dataInfo);
        currentOffset += dataInfoLn;

        // Data length (two bytes, big-endian)
        int dataLn = ((p_bs[currentOffset++] & 0xff) << 8) + (p_bs[currentOffset++] & 0xff);
        // A zero data length leaves the record's data null.
        if (dataLn > 0) {
            byte[] bs = new byte[dataLn];
            System.arraycopy(p_bs, currentOffset, bs, 0, bs.length);
            rec.setData(bs);
        }

        return rec;
    }

    public int calculateNextRecordOffset(int currentOffset, byte[] bs, int dataInfoLn) {
        currentOffset += dataInfoLn;
        // Skips the info block, the two length bytes and the data; e.g. offset 5, info 4, length 3
        // gives 14.
        currentOffset += 2 + ((bs[currentOffset] & 0xff) << 8) + (bs[currentOffset + 1] & 0xff);
        if (currentOffset >= bs.length) {
            currentOffset = -1;
        }
        return currentOffset;
    }
}
