/*
 * Takes a byte response through parseResponse and exposes common settings plus each sensor's
 * config, read interval and settings.
 */
package fi.elvelix.aseries.system.cop.interfaces;

public interface ICopTemperatureSensorConfigRead{

    public void parseResponse(byte[] data);

    public int getCommonSettings();

    public int getSensorConfigLength();

    public long getSensorConfig(int sensor);

    public int getReadInterval(int sensor);

    public int getSettings(int sensor);

}
