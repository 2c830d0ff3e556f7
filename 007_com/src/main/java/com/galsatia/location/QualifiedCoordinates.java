package com.galsatia.location;

import com.galsatia.location.j2me.NativeQualifiedCoordinates;

/**
 * Specifies geographical coordinates with precision information: <br>
 * 1) latitude <br>
 * 2) longitude <br>
 * 3) altitude <br>
 * 4) vertical accuracy in meters <br>
 * 5) horizontal accuracy in meters
 * 
 */
public class QualifiedCoordinates extends Coordinates
{

	/**
	 * native qcoord object 
	 */
	private NativeQualifiedCoordinates natQcoord;
	
	/**
	 * Constructs a QualifiedCoordinates object.
	 *
	 * @param latitude
	 *               geodetic WGS84 latitude in degree
	 * @param longitude
	 *               geodetic WGS84 longitude in degree
	 * @param altitude
	 *               altitude above the WGS84 ellipsoid in meters
	 * @param horizontalAccuracy
	 *               horizontal accuracy in meters
	 * @param verticalAccuracy
	 *               vertical accuracy in meters
	 */
	public QualifiedCoordinates(double latitude, double longitude,
			float altitude, float horizontalAccuracy, float verticalAccuracy) {
		// Latitude, longitude and altitude are handed to Coordinates as well as to the native
		// object below, so two copies exist. The accuracy values are held only natively.
		super(latitude, longitude, altitude);
		natQcoord = new NativeQualifiedCoordinates(latitude, longitude, altitude, horizontalAccuracy, verticalAccuracy);
	}

	/**
	 * Gets the horizontal accuracy of this position in meters.
	 *
	 * @return Horizontal accuracy in meters.
	 */
	public float getHorizontalAccuracy() {
		// Reads from the native object, so the value reflects the last setter call or the
		// constructor argument. No range check is applied on the Java side.
		return natQcoord.nativeGetHorizontalAccuracy();
	}
	
	/**
	 * Gets the vertical accuracy of this position in meters.
	 *
	 * @return Vertical accuracy in meters.
	 */
	public float getVerticalAccuracy() {
		return natQcoord.nativeGetVerticalAccuracy();		
	}
	
	/**
	 * Sets the horizontal accuracy of this position in meters.
	 *
	 * @param horizontalAccuracy
	 *               horizontal accuracy in meters
	 */
	public void setHorizontalAccuracy(float horizontalAccuracy) {
		// Passed straight to native with no Java-side validation; negative or NaN values are not
		// rejected here.
		natQcoord.nativeSetHorizontalAccuracy(horizontalAccuracy);
	}
	
	/**
	 * Sets the vertical accuracy of this position in meters.
	 *
	 * @param verticalAccuracy
	 *               vertical accuracy in meters
	 */
	public void setVerticalAccuracy(float verticalAccuracy) {
		natQcoord.nativeSetVerticalAccuracy(verticalAccuracy);
	}
}
