package com.sun.jme.toolkit.location.script.player;

/**
 * A waypoint of a location script: where the device is, from the given time of the script on.
 */
public class ScriptLocation {

    /**
     * Milliseconds from the start of the script; the waypoint holds from this time on.
     */
    private final long time;
    private final double latitude;
    private final double longitude;
    /**
     * Kept as a float while latitude and longitude are doubles; the getters return them unchanged.
     */
    private final float altitude;

    /**
     * @param time milliseconds from the start of the script
     */
    public ScriptLocation(long time, double latitude, double longitude, float altitude) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
