/*
 * Requests temperature data with a one-byte zero payload and keeps the raw reply, which the
 * getters decode on each call. The reply starts with a 2-byte common status, a sensor count at
 * byte 2 and a per-sensor record length at byte 3, followed by fixed-length sensor records from
 * byte 4. Within a record, bytes 0-1 are the status and byte 2 the ID length. The ID follows, then
 * a count of temperature entries, then 7-byte entries each holding a 2-byte temperature at offset
 * 1 and a 4-byte timestamp at offset 3.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead;

import java.io.IOException;

/**
 * Read temperature data from the unit
 */
public class CopTemperatureReadV2 extends CopV2Command implements ICopTemperatureRead {

    private byte [] m_response;

    /**
     * Create new CopTemperatureReadV2 object
     */
    public CopTemperatureReadV2() {
        super(1282, 1 );
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getCommonStatus()
     */
    public int getCommonStatus() {
        // The low byte is masked, so a low byte with bit 7 set is not sign-extended over the
        // high bits.
        return m_response[0]<<8 | (0xFF & m_response[1]);
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getSensorCount()
     */
    public int getSensorCount() {
        return m_response[2];
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getRecordLenght()
     */
    public int getRecordLenght() {
        return m_response[3];
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getTemperatureRecord()
     */
    public byte[] getTemperatureRecord(int sensorNr) {
        try {
            int sensorRecordLength = getRecordLenght();
            byte [] record = new byte[sensorRecordLength];
            // sensorNr is 0-based; with a record length of 30, sensor 1 is copied from reply bytes
            // 34 to 63. Any failure, such as an index past the reply, is printed and yields null.
            System.arraycopy(m_response, 4 + (sensorNr*sensorRecordLength), record, 0, sensorRecordLength);
            return record;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getSensorStatus()
     */
    public int getSensorStatus(int sensorNr) {
        byte [] record = getTemperatureRecord(sensorNr);
        return record[0]<<8 | record[1];
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getSensorUpdatedStatus()
     */
    public boolean getSensorUpdatedStatus(int sensorNr) {
        return (getSensorStatus(sensorNr) & 0x0001) == 0x0001;
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getSensorValidityStatus()
     */
    public boolean getSensorValidityStatus(int sensorNr) {
        return (getSensorStatus(sensorNr) & 0x0002) == 0x0002;
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getSensorIdLength()
     */
    public int getSensorIdLength(int sensorNr) {
        byte [] record = getTemperatureRecord(sensorNr);
        return record[2];
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getSensorId()
     */
    public long getSensorId(int sensorNr) {
        byte [] record = getTemperatureRecord(sensorNr);
        int sensorIdLen = getSensorIdLength(sensorNr);
        long id = 0;
        // The ID bytes are read big-endian, shifting only between bytes, so a 2-byte ID 0x12 0x34
        // gives 0x1234 rather than 0x123400.
        for (int i = 0; i < sensorIdLen; i++) {
            id = id | (0xFF & record[3+i]);
            if (i < sensorIdLen-1) {
                id = id << 8;
            }
        }
        return id;
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getTemperatureInfoCount()
     */
    public int getTemperatureInfoCount(int sensorNr) {
        byte [] record = getTemperatureRecord(sensorNr);
        // The entry count sits right after the ID, at record offset 3 plus the ID length.
        return record[3+getSensorIdLength(sensorNr)];
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getTemperature(int)
     */
    public int getTemperature(int sensorNr, int tempInfoNr) {
        byte [] record = getTemperatureRecord(sensorNr);
        return parseTemperature(record, tempInfoNr, getSensorIdLength(sensorNr));
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureRead#getTimestamp(int)
     */
    public int getTimestamp(int sensorNr, int tempInfoNr) {
        byte [] record = getTemperatureRecord(sensorNr);
        return parseTimeStamp(record, tempInfoNr, getSensorIdLength(sensorNr));
    }
    
    public int parseTemperature(byte [] temperatureRecord, int tempInfoNr, int sensorIdLen) {
        int recordLen = 7;
        // Entries begin after the status (2 bytes), the ID length (1), the ID and the entry count
        // (1); with an 8-byte ID, entry 1 starts at 12 + 7 = 19, so the temperature is read
        // unsigned from bytes 20 and 21.
        int recordStart = 3+sensorIdLen+1;
        int tempPos = 1;
        recordStart = recordStart + (recordLen*tempInfoNr);
        return (0xFF & temperatureRecord[recordStart+tempPos])<<8 | (0xFF & temperatureRecord[recordStart+tempPos+1]);
    }
    
    public int parseTimeStamp(byte [] temperatureRecord, int tempInfoNr, int sensorIdLen) {
        int recordLen = 7;
        int recordStart = 3+sensorIdLen+1;
        int stampPosition = 3;
        recordStart = recordStart + (recordLen*tempInfoNr);
        int timestamp = 0;
        // The four timestamp bytes at entry offsets 3 to 6 are combined big-endian, e.g. bytes 22
        // to 25 for entry 1 with an 8-byte ID.
        for (int i = 0; i < 4; i++) {
            timestamp = timestamp | ((0xFF & temperatureRecord[recordStart+stampPosition+i]));
            if (i < 3) {
                timestamp = timestamp << 8;
            }
        }
        return timestamp;
    }
    
    public void parseResponse(byte[] response) throws IOException {
        m_response = response;
    }

    protected byte[] createData() {
        // The request payload is a single zero byte rather than an empty one.
        byte [] zeroOperation = new byte[1];
        zeroOperation[0] = 0 ;
        return zeroOperation;
    }
}
