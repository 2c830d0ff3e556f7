package com.galsatia.location.j2me;

/**
 * A class that encapsulates basic LCS coordinates.
 * The reference system employed is WGS-84.<br><br>
 *
 */
public class NativeCoordinates
{
    // Native data structure. An object of this type is passed to native
    // methods, which access and manipulate its fields.

    // Changing variable names and types will require changes in the native
    // code as well.

    /*
     * Actual values. If altitude is unknown, it is NaN.
     */
   private double latitude = 0.0;
   private double longitude = 0.0;
   private float altitude = Float.NaN;

   /**
    * A constructor that takes in latitude, longitude and altitude as parameters
    * @param latitude
    * @param longitude
    * @param altitude
    */
   public NativeCoordinates(double latitude, double longitude, float altitude)
   {
       // Latitude is allowed on the closed range -90..90, while longitude uses the half-open range
       // -180..180, so 180 itself is rejected.
       if (!(latitude >= minlat && latitude <= maxlat && longitude >= minlong && longitude < maxlong))
           throw new IllegalArgumentException();
       this.latitude = latitude;
       this.longitude = longitude;
       this.altitude = altitude;
   }

   // Max and min values for latitude and longitude
   private static final double maxlat = 90.0;
   private static final double minlat = -90.0;
   private static final double maxlong = 180.0;
   private static final double minlong = -180.0;

    // World Geodetic System (WGS) '84 parameters. The following are used
   // to compute the distance and azimuth between two points on the globe
   // using Vincenty's formula.
    static final double radDegrees = 0.017453292500000002;
    static final double inverseFlattening = 298.257223563;
    static final int semiMajorAxis = 6378137;
    static final double flattening = 1/inverseFlattening;
    /**
     * Used as the second-eccentricity factor in the distance series.
     */
    static final double eccentricitySquared = 0.00680;


    /**
     * gets the latitude
     */
    public double nativeGetLatitude()
    {
        return latitude;
    }

    /**
     * gets the longitude
     */
    public double nativeGetLongitude()
    {
        return longitude;
    }

    /**
     * gets the altitude
     */
    public float nativeGetAltitude()
    {
        return altitude;
    }

    /**
     * sets the altitude
     * @param altitude the new altitude
     */
    public void nativeSetAltitude(float altitude)
    {
        this.altitude = altitude;
    }

    /**
     * sets latitude
     */
    public void nativeSetLatitude(double latitude)
    {
        if (minlat <= latitude && latitude <= maxlat)
        	this.latitude = latitude;
        else
        	throw new IllegalArgumentException();
    }

    /**
     * sets longitude
     * @param _longitude the new longitude value
     */
    public void nativeSetLongitude(double _longitude)
    {
        if (minlong <= _longitude && _longitude < maxlong)
        	this.longitude = _longitude;
        else
        	throw new IllegalArgumentException();
    }

    /**
     * Parses "D:MM.mmmmm" or "D:MM:SS.sss" into decimal degrees. For example, "-12:30" gives -(12
     * + 30/60) = -12.5.
     */
    public static double nativeConvertdouble(String value)
    {
        // length() is called before the null check, so a null value throws here.
        int len = value.length();
        int count = 0;
        int loc = 0;
        double second = 0.0;
        int degrees = 0;
        double minute = 0.0;

        loc = value.indexOf(':');
        int loc1 = value.lastIndexOf(':');
        int loc2 = value.indexOf('.');

        if (value == null)
        {
            throw new NullPointerException();
        }

        // The part after the last colon must be at least two characters long.
        if (loc1 >= len - 2)
        {
            throw new IllegalArgumentException();
        }

       	// A decimal point, if present, must sit three places after the last colon, which leaves
       	// exactly two minute or second digits.
       	if (loc2 != -1 && loc2 - 3 != loc1)
        {
            throw new IllegalArgumentException();
        }

        if (loc == -1)
        {
            throw new IllegalArgumentException();
        }

        // Rejects a dot directly before either colon or at the very end.
        if (loc2 == loc - 1 || loc2 == loc1 - 1 || loc2 == len - 1)
        {
            throw new IllegalArgumentException();
        }

        String deg;

        try
        {
            deg = value.substring(0,loc);
            degrees = Integer.parseInt(deg);

            if (loc == loc1)
            {
                // The minutes text may have at most 8 characters, "MM.mmmmm".
                if (len - loc > 9)
                {
                    throw new IllegalArgumentException();
                }

                String min;

                min = value.substring(loc + 1, len);
                minute = Double.parseDouble(min);
            }
            else if (loc + 3 == loc1)
            {
                // The seconds text may have at most 6 characters, "SS.sss".
                if (len - loc1 > 7)
                {
                    throw new IllegalArgumentException();
                }

                String min;
                String sec;

                min = value.substring(loc + 1, loc1);
                sec = value.substring(loc1 + 1, len);

                minute = Double.parseDouble(min);
                second = Double.parseDouble(sec);
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        catch (NumberFormatException e)
        {
           throw new IllegalArgumentException();
        }

        if (minute >= 60 || minute < 0 || second >= 60 || second < 0)
        {
            throw new IllegalArgumentException();
        }

        // Leading zeros in a non-zero degree value are rejected, so "05:00" fails.
        if (degrees != 0)
        {
            if (value.charAt(0) == '0' || (value.charAt(0) == '-' && value.charAt(1) == '0'))
            {
                throw new IllegalArgumentException();
            }
        }

        if (degrees == 0)
        {
            // A zero degree value written with two or more zeros, such as "00:10", is rejected.
            if (loc > 1)
            {
                if (value.charAt(loc - 1) == '0' && value.charAt(loc - 2) == '0')
                {
                    throw new IllegalArgumentException();
                }
            }
        }

        double convertval = 0;
        if (value.charAt(0) != '-')
        {
            convertval = (degrees + minute / 60 + second / 3600);
        }
        else
        {
            // Degrees already carry the minus sign, so the parts are combined as a magnitude and
            // then negated. For example, "-0:30" gives -0.5.
            convertval = (-degrees + minute / 60 + second / 3600);
            convertval = -convertval;
        }

        // The result must lie in -180..180; 180 itself is rejected.
        if ((convertval < -180) || (convertval >= 180))
        {
            throw new IllegalArgumentException();
        }

        return convertval;
    }

    /**
     * Formats degrees as text. Precision 1 gives D:MM:SS.sss and precision 2 gives D:MM.mmmmm. For
     * example, 12.5 with precision 2 gives "12:30.0".
     */
    public static String nativeConvertstring(double value, int precision)
    {
        String sign = "";
        String convertedString = "";

        final int minute = 60;
        final int second = 60;

        if (!((-180 <= value) && (value < 180) && (precision >= 1) && (precision <= 2)))
        {
            throw new IllegalArgumentException();
        }

        if (value < 0)
        {
            value = -value;
            sign = "-";
        }

        // The degree part is truncated from the absolute value, so the sign is added back
        // separately.
        int degrees = (int) value;

        double minutes = (value - degrees) * minute;

        int wholeMinutes = (int) minutes;

        double seconds = (minutes - wholeMinutes) * second;

        // Minutes are rounded to 5 decimals and seconds to 3, then each is cut to 8 or 6
        // characters.
        double roundedMinutes = round(minutes, 5);
        double rounded = round(seconds, 3);
        if (precision == 2 && roundedMinutes >= minute)
        {
            roundedMinutes = 0;
            degrees++;
        }
        if (precision == 1 && rounded >= second)
        {
            rounded = 0;
            wholeMinutes++;
            if (wholeMinutes >= minute)
            {
                wholeMinutes = 0;
                degrees++;
            }
        }

        String minutestring;
        if (roundedMinutes < 10)
        {
            // Pads to two leading digits, so 5.25 becomes "05.25".
            minutestring = ("0" + ((roundedMinutes > 0 && roundedMinutes < 0.001) ? smallMinutes(roundedMinutes) : "" + roundedMinutes));
        }
        else
        {
            minutestring = "" + roundedMinutes;
        }

        String secondstring;

        if (rounded < 10)
        {
            secondstring = ("0" + rounded);
        }
        else
        {
            secondstring = "" + rounded;
        }

        String truncated = "";

        if (minutestring.length() > 8)
        {
            truncated = minutestring.substring(0,8);
        }
        else
        {
            truncated = minutestring;
        }

        minutestring = truncated;

        truncated = "";
        if (secondstring.length() > 6)
        {
            truncated = secondstring.substring(0,6);
        }
        else
        {
            truncated = secondstring;
        }

        secondstring = truncated;
        if (precision == 1)
        {
            if (wholeMinutes < 10)
            {
                convertedString = sign + degrees + ":0" + wholeMinutes + ":" + secondstring;
            }
            else
            {
                convertedString = sign + degrees + ":" + wholeMinutes + ":" + secondstring;
            }
        }
        else
        {
            convertedString = sign + degrees + ":" + minutestring;
        }

        return convertedString;
    }


    /**
     * Rounds half up to the given number of places. For example, round(1.2345, 3) scales to
     * 1234.5, the fraction is .5, so the result is 1.235.
     */
    private static double round(double rounded, int places)
    {
        long integerpart = 1;
        for (int x = 0; x < places; x++)
        {
            integerpart = 10 * integerpart;
        }

        if (rounded * integerpart - (int) (rounded * integerpart) >= 0.5)
        {
            return (double) (((long) ((rounded * integerpart) + 1)))/ integerpart;
        }
        else
        {
            return (double) ((long) (rounded * integerpart))/ integerpart;
        }
    }

    // Writes a positive minutes value below 0.001, rounded to 5 places, without exponent notation.
    private static String smallMinutes(double v)
    {
        long units = (long) (v * 100000 + 0.5);
        return (units < 10 ? "0.0000" : "0.000") + units;
    }

    //Used in azimuth and distance functions
    private double acos(double x)
    {
        // Inputs within 1e-12 of 1 give 0 and those within 1e-12 of -1 give pi, instead of
        // evaluating pi/2 - atan(x/sqrt(1-x*x)).
        return Math.abs(x-1) < 1.e-12 ? 0 : Math.abs(x+1) < 1.e-12 ? Math.PI :
                    Math.PI/2 - com.galsatia.java.lang.Math.atan(x/Math.sqrt(1-x*x));
    }


    /**
     * Determine the azimuth (initial heading) in degrees
     * from starting point.lat, starting point.lon to end point.lat, end point.lon.
     * Based on Vincenty's formula for calculating the distance and azimuth between
     * coordinates on an ellipsoid, rather than assuming a perfect sphere.
     */
    public float nativeAzimuthTo(NativeCoordinates point)
    {
        if (point == null)
        {
            throw new NullPointerException();
        }
        // At either pole the azimuth is returned directly without running the iteration: 0 from
        // the south pole and 180 from the north pole.
        if (this.latitude == -90)
        {
        	return (float) 0.0;
        }
        else if (this.latitude == 90)
        {
        	return (float) 180.0;
        }

        // Convert latitude and longitude to radians.
        double lat1 = this.latitude * radDegrees;
        double lon1 = this.longitude * radDegrees;
        double lat2 = point.latitude * radDegrees;
        double lon2 = point.longitude * radDegrees;

        // Initialize the variables for use in different contexts.
        double L = 0;
        double C;
        double U2 = 0;
        double sinSig = 0;
        double cosSig = 0;
        double Sig = 0;
        double U1 = 0;
        double cosLam = 0;
        double sinLam = 0;
        double lambda = 1;
        double lambdaPrev = 0;
        int iterations = 0;

        /* Calculate the reduced latitudes U1 and U2. Because the earth is an
         * oblate sphere, its radii at the equator and at the poles are different.
         * The ratio of the radii is 1 - flattening.
         */
        U1 = com.galsatia.java.lang.Math.atan(
        		(1 - flattening) * Math.tan(lat1));
        U2 = com.galsatia.java.lang.Math.atan(
        		(1 - flattening) * Math.tan(lat2));

        double sinU1 = Math.sin(U1);
        double sinU2 = Math.sin(U2);
        double cosU1 = Math.cos(U1);
        double cosU2 = Math.cos(U2);

        // lambda holds the correction added to the longitude difference
        while (Math.abs(lambdaPrev - lambda) > 1.e-12 && ++iterations <= 100)
        {
            lambdaPrev = lambda;
            L = lon2 - lon1 + lambdaPrev;

            sinLam = Math.sin(L);
            cosLam = Math.cos(L);

            /* Calculate the sin and cos of the arc sigma on the auxiliary sphere, which passes through point 1 and 2
             * on the ellipsoid.
             */
            sinSig = Math.sqrt(
                    (cosU2*sinLam) * (cosU2*sinLam) +
                    (cosU1*sinU2-sinU1*cosU2*cosLam) * (cosU1*sinU2-sinU1*cosU2*cosLam));
            cosSig = (sinU1*sinU2 + cosU1*cosU2*cosLam);

            Sig = com.galsatia.java.lang.Math.atan2(sinSig, cosSig);
            sinSig = Math.sin(Sig);
            cosSig = Math.cos(Sig);

            // Coincident points make sinSig zero, so this division yields NaN or infinity.
            double sinAlpha = cosU1*cosU2*sinLam / sinSig;
            double cosSqAlpha = 1 - sinAlpha*sinAlpha;

            double cos2sigmaM = cosSqAlpha == 0 ? acos(cosSig-2) :
                acos(cosSig-2*sinU1*sinU2/cosSqAlpha);

            double q = flattening * cosSqAlpha/4;
            C = q * (1.0033640520041012 - q * (3.0234696746532324 - 13*q));

            lambda = (1-C)*flattening*sinAlpha*
                    (Sig + C*sinSig*(cosSig + C*cosSig*Math.cos(2*cos2sigmaM)));
        }

        double alpha1 = com.galsatia.java.lang.Math.atan2(
        		cosU2*sinLam, cosU1*sinU2-sinU1*cosU2*cosLam);


        // Check for negative azimuth value above at alpha 1, converting to a range from 0-360.
       	if (alpha1 < 0)
    	{
        	alpha1 = 2 * Math.PI + alpha1;
    	}
       	alpha1 = alpha1 / radDegrees;

        return (float) alpha1;
    }


    /**
     * Determines the distance in meters to the specified Coordinates. Vincenty's
     * algorithm is used
     * @param point Point whose distance from this instance of Coordinates is to be determined
     * @return distance from this instance of Coordinates to point
     */
    public float nativeDistance(NativeCoordinates point)
    {
        if (point == null)
        {
            throw new NullPointerException();
        }

        // Convert latitudes and longitudes into radians
        double lat1 = this.latitude * radDegrees;
        double lon1 = this.longitude * radDegrees;
        double lat2 = point.latitude * radDegrees;
        double lon2 = point.longitude * radDegrees;

        double L = 0;
        double C = 0;
        double U2 = 0;
        double sinSig = 0;
        double cosSig = 0;
        double cos2sigmaM = 0;
        double Sig = 0;
        double U1 = 0;
        double sinLam = 0;
        double cosLam = 0;
        double lambda = 1;
        double lambdaPrev = 0;
        double sinAlpha = 0;
        double cosSqAlpha = 0;
        int iterations = 0;

       /* Calculate the reduced latitudes U1 and U2. Because the earth is an
        * oblate sphere, its radii at the equator and at the poles are different.
        * The ratio of the radii is 1 - flattening.
        */
        U1 = com.galsatia.java.lang.Math.atan(
        			(1 - flattening) * Math.tan(lat1));
        U2 = com.galsatia.java.lang.Math.atan(
        			(1 - flattening) * Math.tan(lat2));

        double sinU1 = Math.sin(U1);
        double sinU2 = Math.sin(U2);
        double cosU1 = Math.cos(U1);
        double cosU2 = Math.cos(U2);

        // lambda holds the correction added to the longitude difference
        while (Math.abs(lambdaPrev - lambda) > 1.e-12 && ++iterations <= 100)
        {
            lambdaPrev = lambda;
            L = lon2 - lon1 + lambdaPrev;

            sinLam = Math.sin(L);
            cosLam = Math.cos(L);

           /* Calculate the sin and cos of the arc sigma on the auxiliary sphere, which passes through point 1 and 2
            * on the ellipsoid.
            */
            sinSig = Math.sqrt(
                (cosU2*sinLam) * (cosU2*sinLam) +
                (cosU1*sinU2-sinU1*cosU2*cosLam) * (cosU1*sinU2-sinU1*cosU2*cosLam));
            cosSig = (sinU1*sinU2 + cosU1*cosU2*cosLam);

            Sig = com.galsatia.java.lang.Math.atan2(sinSig, cosSig);
            sinSig = Math.sin(Sig);
            cosSig = Math.cos(Sig);

            sinAlpha = cosU1*cosU2*sinLam / sinSig;
            cosSqAlpha = 1 - sinAlpha*sinAlpha;

             cos2sigmaM = cosSqAlpha == 0 ? acos(cosSig-2) :
               acos(cosSig-2*sinU1*sinU2/cosSqAlpha);

            double q = flattening * cosSqAlpha/4;
            C = q * (1.0033640520041012 - q * (3.0234696746532324 - 13*q));

            lambda = (1-C)*flattening*sinAlpha*
                (Sig + C*sinSig*(cosSig + C*cosSig*Math.cos(2*cos2sigmaM)));
        }

        // Series terms that scale the arc length Sig into meters on the ellipsoid.
        double k = eccentricitySquared * cosSqAlpha/4;

        double A1 = 1 + k*(1 - k*(3 - k*(5 - 11*k))/4);
        double B1 = k*(1 - k*(2 - k*(37 - 94*k)/8));

       //Final distance in meters between the two points, scaled by the semi-minor axis.
        double Distance = A1 * (1 - flattening) * semiMajorAxis * (Sig - B1*sinSig*(Math.cos(cos2sigmaM) +
            B1*(cosSig*Math.cos(2*cos2sigmaM) + B1*(1 + 2*Math.cos(2*Sig))*Math.cos(3*cos2sigmaM)/6)/4));
        return (float) Distance;
    }

}
