package com.galsatia.location.j2me;

public class NativeQualifiedCoordinates
{
    // Native data structure. An object of this type is passed to native
    // methods, which access and manipulate its fields.

    // Changing variable names and types will require changes in the native
    // code as well.

    float horizontalAccuracy = Float.NaN;
    float verticalAccuracy = Float.NaN;

    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    private float altitude = Float.NaN;

    // Max and min values for latitude and longitude
    private final double maxlat = 90.0;
    private final double minlat = -90.0;
    private final double maxlong = 180.0;
    private final double minlong = -180.0;

    public NativeQualifiedCoordinates(double lat, double lon, float alt, float hAcc, float vAcc)
    {
        // Negative accuracy is rejected. NaN passes every comparison here, so NaN values are
        // accepted.
        if (lat < minlat || lat > maxlat || lon < minlong || lon >= maxlong || hAcc < 0.0 || vAcc < 0.0)
          throw new IllegalArgumentException();

        this.horizontalAccuracy = hAcc;
        this.verticalAccuracy = vAcc;

        this.latitude = lat;
        this.longitude = lon;

        // Any comparison with NaN using != is always true, so alt is always stored, NaN included.
        if (alt != Float.NaN)
            this.altitude = alt;
    }

    /**
     * This method gets the horizontal Accuracy
     */
    public float nativeGetHorizontalAccuracy()
    {
        return horizontalAccuracy;
    }

    /**
     * This method gets the vertical accuracy measure
     */
    public float nativeGetVerticalAccuracy()
    {
        return verticalAccuracy;

    }

    /**
     * This method sets the horizontal Accuracy
     * @param hAcc the new horizontal accuracy value
     */
    public void nativeSetHorizontalAccuracy(float hAcc)
    {
    	// Negative values throw an exception; NaN is accepted and stored.
    	if (hAcc < 0)
			throw new IllegalArgumentException();
        else
        	horizontalAccuracy = hAcc;
    }

    /**
     * This method sets the vertical accuracy measure of the altitude
     * @param vAcc the new vertical accuracy value
     */
    public void nativeSetVerticalAccuracy(float vAcc)
    {
    	if (vAcc < 0)
        	throw new IllegalArgumentException();
        else
        	verticalAccuracy = vAcc;
    }
}
