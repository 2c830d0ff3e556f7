/*
 * Read-only view of one record: position, time, speed and heading fields, status and fix flags,
 * and a block of shorts read by index or as an array.
 */
package fi.elvelix.accelerometer;

public interface SampleData {
    public int getSpeed();
    public int getStatus();
    public double getLatitude();
    public double getLongitude();
    public int getSatelliteCount();
    public long getTimestamp();
    public int getHeading();
    public int getAltitude();
    public long getNorthSpeed();
    public long getEastSpeed();
    public int getPacketNumber();
    public byte getFixType();
    public boolean hasFlag(final int flag);
    public int getSampleCount();
    public short[] getSamples();
    public boolean isValid();
    public short getSample(int i);
}
