package fi.elvelix.aseries.system.cop.interfaces;

/**
 * Configurations for temperature sensors.
 */
public interface ICopTemperatureConfigWrite {

    /** 1-wire sensor */
    int SENSOR_TYPE_1WIRE = 1;

    /**
     * Sets one value, identified by valueId, on one sensor.
     */
    public void setConfig(int sensor, int valueId, int value);
    
}
