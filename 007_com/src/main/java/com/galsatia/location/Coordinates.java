package com.galsatia.location;

import com.galsatia.location.j2me.NativeCoordinates;

/**
 * This class can be used to :
 * <ul>
 * <li>Create  Latitude and Longitude coordinates.</li>
 * <li>Find the azimuth between 2 points.</li>
 * <li>Find the distance between 2 points.</li>
 * <li>Convert the latitude/longitude values to string format and vice versa.</li>
 * </ul>
 */
public class Coordinates
{
    /**
     * Degrees, minutes and seconds
     */ 
    public static final int DD_MM_SS = 1;
    /**
     * Degrees and decimal minutes
     */ 
    public static final int DD_MM    = 2;
    
    /**
     * All coordinate state is held in the native object; this class keeps no Java copy.
     */
    private NativeCoordinates natCoord;
    /**
     * The Constructor assigns the values to the latitude, longitude and altitude 
     * values.
     * 
     * @param latitude Location latitude, in degrees
     * @param longitude Location longitude, in degrees
     * @param altitude Location altitude, in meters
     */
    public Coordinates(double latitude, double longitude, float altitude)
    {
        natCoord = new NativeCoordinates(latitude, longitude, altitude);
    }
    /**
     * Get the location latitude.
     * 
     * @return latitude
     * @see #setLatitude(double)
     */
    public double getLatitude()
    {
        return natCoord.nativeGetLatitude();
    }
    /**
     * Get the location longitude.
     * 
     * @return longitude
     * @see #setLongitude(double)
     */
    public double getLongitude()
    {
        return natCoord.nativeGetLongitude();
    }
    /**
     * Get the location altitude.
     * 
     * @return altitude
     */
    public float getAltitude()
    {
        return natCoord.nativeGetAltitude();
    }
    /**
     * Set the location altitude.
     * 
     * @param altitude 
     * @see #getAltitude()
     */
    public void setAltitude(float altitude)
    {
        natCoord.nativeSetAltitude(altitude);
    }

    /**
     * Set the location latitude.
     * 
     * @param latitude 
     * @see #getLatitude()
     */
    public void setLatitude(double latitude)
    {
        natCoord.nativeSetLatitude(latitude);
    }
    
    /**
     * Set the location longitude.
     * 
     * @param longitude
     * @see #getLongitude  
     */
    public void setLongitude(double longitude)
    {
        natCoord.nativeSetLongitude(longitude);
    }
    /**
     * Convert the latitude/longitude string values in decimal degrees.
     * 
     * @param coordinate string of the latitude/longitude location
     * @return the latitude/longitude value of the given argument in decimal-degrees.
     */
    static public double convert(String coordinate)
    {
        return NativeCoordinates.nativeConvertdouble(coordinate);
    }
    /**
     * Convert the latitude/longitude decimal degrees in string format of the transformed value.
     *  
     * @param value Location latitude/longitude, in decimal-degrees
     * @param format output format (DD_MM_SS | DD_MM)
     * @return the string format of the given latitude/longitude argument value 
     */
    static public String convert(double value, int format)
    {
        return NativeCoordinates.nativeConvertstring(value, format);
    }
    /**
     * Find the azimuth (the angle between  the north direction and the object location).
     * 
     * 
     * @param dest_coord Coordinated of the destination
     * @return azimuth The direction (in degrees clockwise from true north) 
     * from this location to the destination location.
     */
    public float azimuthTo(Coordinates dest_coord)
    {
        // A null destination causes a NullPointerException here.
        NativeCoordinates nc = dest_coord.natCoord;
        
        return natCoord.nativeAzimuthTo(nc);
    }
    /**
     * Find the distance between 2 points in meters.
     * 
     * 
     * @param dest_coord Coordinates of the destination
     * @return distance The distance in meters from this location to the destination.
     */
    public float distance(Coordinates dest_coord)
    {
        // A null destination causes a NullPointerException here, just as in azimuthTo.
        NativeCoordinates nc = dest_coord.natCoord;
        
        return natCoord.nativeDistance(nc);
    }

}
