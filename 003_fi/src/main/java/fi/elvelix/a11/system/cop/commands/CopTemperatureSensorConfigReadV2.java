package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureSensorConfigRead;

/**
 * Requests unit's temperature sensor settings.
 */
public class CopTemperatureSensorConfigReadV2 extends CopV2Command implements ICopTemperatureSensorConfigRead {

    /** Response buffer */
    protected byte[] m_response;
    
    /**
     * Create new CopTemperatureSensorConfigReadV2 object
     */
    public CopTemperatureSensorConfigReadV2() {
        super(1281, 1 );
    }
    
    /**
     * Create new object with given unique command ID and
     * maximum buffer size.
     * 
     * @param id Unique ID
     * @param bufferLength Maximum buffer length
     */
    protected CopTemperatureSensorConfigReadV2(int id, int bufferLength) {
        super(id, bufferLength);
    }

    public void parseResponse(byte[] response) {
        m_response = response;
    }

    protected byte[] createData() {
        return NULL_DATA;
    }

    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureSensorConfigRead#getCommonSettings()
     */
    public int getCommonSettings() {
        return (0xFF & m_response[0] ) << 8 | (0xFF & m_response[1]);
    }

    /* (non-Javadoc)
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopTemperatureSensorConfigRead#getSensorConfigLength()
     */
    public int getSensorConfigLength() {
        return m_response[2];
    }

    /**
     * Get sensor configuration
     * 
     * @param configLength Length of the configuration
     * @return Configuration data
     */
    public long getSensorConfig(int configLength) {
        long config = 0;
        // At most 4 bytes fit in the accumulation below.
        if (configLength > 4) {
            throw new IllegalArgumentException("Invalid sensor configuration length!");
        }
        
        for (int i = 0; i < configLength; i++) {
            config = config | (0xFF & m_response[ 3 + i]);
            // The shift after the last byte is undone by the shift right after the loop. For
            // example, bytes 01 02 give 0x0102.
            config = config << 8;
        }
        
        config = config >> 8;
        
        return config;
    }

    /**
     * Get sensor data reading interval 
     * 
     * @param configLength Length of the configuration
     * @return Reading interval
     */
    public int getReadInterval(int configLength) {
        long config = 0;
        if (configLength > 4) {
            throw new IllegalArgumentException("Invalid sensor configuration length!");
        }
        
        for (int i = 0; i < configLength; i++) {
            config = config | (0xFF & m_response[ 3 + i]);
            config = config << 8;
        }
        
        // Keeps bits 16-31 of the value. This holds the interval only when configLength is 4; for
        // example, 00 0A 00 03 gives 10.
        config = config >> 8 >> 16;
        config = config & 0x0000FFFF;
        
        return (int)config;
    }
    
    
    /**
     * Get sensor settings 
     * 
     * @param configLength Length of the configuration
     * @return Settings in the lowest 16 bits of the configuration
     */
    public int getSettings(int configLength) {
        long config = 0;
        if (configLength > 4) {
            throw new IllegalArgumentException("Invalid sensor configuration length!");
        }
        
        for (int i = 0; i < configLength; i++) {
            config = config | (0xFF & m_response[ 3 + i]);
            config = config << 8;
        }
        
        config = config >> 8;
        // Keeps the low 16 bits; with 4 bytes these are the last two bytes read.
        config = config & 0x0000FFFF;
        
        return (int)config;
    }
}
