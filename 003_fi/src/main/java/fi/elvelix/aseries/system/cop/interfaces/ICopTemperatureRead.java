package fi.elvelix.aseries.system.cop.interfaces;

public interface ICopTemperatureRead{
    
    /**
     * Length of a single temperature measurement record.
     */
    public int TEMPERATURE_MEASUREMENT_LENGTH = 7;

    public int getCommonStatus();

    /**
     * Get the number of temperature sensors that is stored
     * in this temperature update command.
     */
    public int getSensorCount();

    /**
     * This is the size for each sensor record
     * in the temperature message which is same for all records.
     */
    public int getRecordLenght();


    /**
     * This is useful for devices that need to
     * clone the message and keep it in memory.
     */
    public byte[] getTemperatureRecord(int sensor);


    /**
     * Sensor index must be below getSensorCount().
     */
    public int getSensorStatus(int sensor);

    public boolean getSensorUpdatedStatus(int sensor);

    public boolean getSensorValidityStatus(int sensor);

    public int getSensorIdLength(int sensor);

    public long getSensorId(int sensor);

    public int getTemperatureInfoCount(int sensor);

    /**
     * Info index must be below getTemperatureInfoCount(sensor).
     */
    public int getTemperature(int sensor,int info);

    /**
     * Relative timestamp of a temperature info.
     */
    public int getTimestamp(int sensor,int info);

    /**
     * Parses a value starting at offset in info, with step passed through to the implementation.
     */
    public int parseTemperature(byte[] info,int offset,int step);

    public int parseTimeStamp(byte[] info,int offset,int step);
    
}
