/*
 * Flattens a Landmark into plain fields that native landmark-store methods read and write, and
 * rebuilds Landmark parts from those fields afterwards. Strings that native code cannot tell apart
 * are swapped for marker strings: an empty name or description becomes EMPTY_STRING and a null
 * description becomes NULL_STRING, and the getters map them back. Unknown coordinate values are
 * stored as outOfRange (-200), and getQC turns them back into null or NaN. The constructor and
 * getAddressInfo copy address parts by the same AddressInfo field indices, so the two mappings
 * must change together.
 */
package com.galsatia.location.j2me;

import com.galsatia.location.AddressInfo;
import com.galsatia.location.Landmark;
import com.galsatia.location.QualifiedCoordinates;

public class LandmarkData
{
    // Native data structure. An object of this type is passed to native
    // methods, which access and manipulate its fields.

    // Changing variable names and types will require changes in the native
    // code as well.

    private String name;
    private String description;
    private double latitude;
    private double longitude;
    private float altitude;
    private float hAccuracy;
    private float vAccuracy;

    /**
     * Marker for an unknown coordinate or accuracy. It is compared with == in getQC, so -200 must
     * be stored exactly as written here.
     */
    private float outOfRange = -200;

    private char landmarkID;


    // Fields of AddressInfo
    private String buildingFloor;
    private String buildingName;
    private String buildingRoom;
    private String buildingZone;
    private String city;
    private String country;
    private String countryCode;
    private String county;
    private String crossing1;
    private String crossing2;
    private String district;
    private String extension;
    private String phoneNumber;
    private String postalCode;
    private String state;
    private String street;
    private String url;

    /**
     * Marker values stored in place of "" and null. Because of them, a real name or description
     * equal to one of these strings reads back as "" or null.
     */
    private static final String EMPTY_STRING = "SuPpOsEdToBeEmPtY";
    private static final String NULL_STRING = "SuPpOsEdToBeNuLl";

    /**
     * public default constructor
     */
    public LandmarkData()
    {
        // Leaves the object in its empty state: the name and description read back as "", getQC
        // returns null and getAddressInfo returns null.
        reset();
    }

    /**
     * The landmark and its name must not be null, because getName() is dereferenced directly.
     * landmarkID is passed through unchanged.
     */
    public LandmarkData(Landmark _landmark, char landmarkID)
    {
        name = (_landmark.getName().equals("")) ? new String(EMPTY_STRING) : _landmark.getName();

        // A null description is kept distinct from an empty one, so getDescription can return null
        // again.
        if (_landmark.getDescription() == null)
            description = new String(NULL_STRING);
        else
            description = (_landmark.getDescription().equals("")) ? new String(EMPTY_STRING) : _landmark.getDescription();

        // Without coordinates, latitude and longitude are both -200, which makes getQC return
        // null.
        if (_landmark.getQualifiedCoordinates() == null)
        {
            longitude = outOfRange;
            latitude = outOfRange;
            altitude = outOfRange;
            hAccuracy = outOfRange;
            vAccuracy = outOfRange;
        }
        else
        {
           double temp = _landmark.getQualifiedCoordinates().getLongitude();
           longitude = temp;

           temp = _landmark.getQualifiedCoordinates().getLatitude();
           latitude = temp;

           // A NaN altitude or accuracy is replaced by -200, because NaN never compares equal to
           // anything; getQC turns -200 back into NaN.
           float temp1 = _landmark.getQualifiedCoordinates().getAltitude();
           altitude = temp1;
           if (new Float(altitude).isNaN())
               altitude = outOfRange;

           temp1 = _landmark.getQualifiedCoordinates().getHorizontalAccuracy();
           hAccuracy = temp1;
           if (new Float(hAccuracy).isNaN())
               hAccuracy = outOfRange;

           temp1 = _landmark.getQualifiedCoordinates().getVerticalAccuracy();
           vAccuracy = temp1;
           if (new Float(vAccuracy).isNaN())
               vAccuracy = outOfRange;
        }


        this.landmarkID = landmarkID;


        // A missing AddressInfo leaves all 17 fields null, which makes getAddressInfo return null.
        AddressInfo addressInfo = _landmark.getAddressInfo();
        if (addressInfo == null)
        {
            buildingFloor = null;
            buildingName = null;
            buildingRoom = null;
            buildingZone = null;
            city = null;
            country = null;
            countryCode = null;
            county = null;
            crossing1 = null;
            crossing2 = null;
            district = null;
            extension = null;
            phoneNumber = null;
            postalCode = null;
            state = null;
            street = null;
            url = null;
        }
        else
        {
            // AddressInfo field indices
            try
            {
            // If getField throws IllegalArgumentException, the copy stops at that call: fields
            // already read keep their values and the rest stay null.
            buildingFloor = addressInfo.getField(11);
            buildingName = addressInfo.getField(10);
            buildingRoom = addressInfo.getField(12);
            buildingZone = addressInfo.getField(13);
            city = addressInfo.getField(4);
            country = addressInfo.getField(7);
            countryCode = addressInfo.getField(8);
            county = addressInfo.getField(5);
            crossing1 = addressInfo.getField(14);
            crossing2 = addressInfo.getField(15);
            district = addressInfo.getField(9);
            extension = addressInfo.getField(1);
            phoneNumber = addressInfo.getField(17);
            postalCode = addressInfo.getField(3);
            state = addressInfo.getField(6);
            street = addressInfo.getField(2);
            url = addressInfo.getField(16);
            }
            catch (IllegalArgumentException e){};
        }
    }


    /**
     * Example: setName("") stores EMPTY_STRING, and this method then returns a new empty String.
     */
    public String getName()
    {
        return (name.equals(EMPTY_STRING)) ? new String() : name;
    }

    public String getDescription()
    {
        if (description.equals(NULL_STRING))
            return null;
        else
            return (description.equals(EMPTY_STRING)) ? new String() : description;
    }


    public QualifiedCoordinates getQC()
    {
        // Only latitude and longitude decide whether coordinates exist. Either one being -200
        // gives null, even if the altitude is set.
        if ((longitude == outOfRange) || (latitude == outOfRange))
            return null;


        // Each float field at -200 becomes NaN. Example: altitude -200, hAccuracy 5, vAccuracy
        // -200 gives (lat, lon, NaN, 5, NaN).
        float temp = 0.0f;
        if (altitude == outOfRange)
            temp = Float.NaN;
        else
            temp = altitude;

        float temp1 = 0.0f;
        if (hAccuracy == outOfRange)
            temp1 = Float.NaN;
        else
            temp1 = hAccuracy;

        float temp2 = 0.0f;
        if (vAccuracy == outOfRange)
            temp2 = Float.NaN;
        else
            temp2 = vAccuracy;

        return new QualifiedCoordinates(latitude, longitude, temp, temp1, temp2);
    }

    public AddressInfo getAddressInfo()
    {
        // Returns null only when all 17 parts are null, matching the empty state left by reset or
        // by a landmark without an address.
        if ((buildingFloor == null) && (buildingName == null) && (buildingRoom == null) && (buildingZone == null) &&
            (city == null) && (country == null) && (countryCode == null) && (county == null) &&
            (crossing1 == null) && (crossing2 == null) && (district == null) && (extension == null) &&
            (phoneNumber == null) && (postalCode == null) && (state == null) && (street == null) && (url == null))
            return null;

        // Null parts are still passed to setField, so the new AddressInfo gets each field
        // explicitly. If setField throws IllegalArgumentException, the remaining fields are
        // skipped and the partly filled object is still returned.
        AddressInfo addressInfo = new AddressInfo();
        try
        {
            addressInfo.setField(11, buildingFloor);
            addressInfo.setField(10, buildingName);
            addressInfo.setField(12, buildingRoom);
            addressInfo.setField(13, buildingZone);
            addressInfo.setField(4, city);
            addressInfo.setField(7, country);
            addressInfo.setField(8, countryCode);
            addressInfo.setField(5, county);
            addressInfo.setField(14, crossing1);
            addressInfo.setField(15, crossing2);
            addressInfo.setField(9, district);
            addressInfo.setField(1, extension);
            addressInfo.setField(17, phoneNumber);
            addressInfo.setField(3, postalCode);
            addressInfo.setField(6, state);
            addressInfo.setField(2, street);
            addressInfo.setField(16, url);
        }
        catch (IllegalArgumentException e){};

        return addressInfo;
    }

    /**
     * The argument must not be null. An empty name is stored as the EMPTY_STRING marker.
     */
    public void setName(String _name)
    {
        name = (_name.equals("")) ? EMPTY_STRING : _name;
    }

    public void setDescription(String _desc)
    {
        if (_desc == null)
            description = new String(NULL_STRING);
        else
            description = (_desc.equals("")) ? new String(EMPTY_STRING): _desc;
    }


    /**
     * These setters store raw values with no range check and no NaN mapping. Passing -200 makes
     * the value read back as unknown in getQC.
     */
    public void setLatitude(double _latitude)
    {
        latitude = _latitude;
    }
    
    public void setLongitude(double _longitude)
    {
       	longitude = _longitude;
    }
    
    public void setAltitude(float _altitude)
    {
        altitude = _altitude;
    }
    
    public void setHAccuracy(float _hAccuracy)
    {
    	hAccuracy = _hAccuracy;
    }
    
    public void setVAccuracy(float _vAccuracy)
    {
    	vAccuracy = _vAccuracy;
    }

    public char getLandmarkID()
    {
        return landmarkID;
    }

    /**
     * landmarkID becomes (char) -1, which is 0xFFFF. The name and description become EMPTY_STRING
     * rather than NULL_STRING, so both read back as "".
     */
    public void reset()
    {
        name = new String(EMPTY_STRING);
        description = new String(EMPTY_STRING);
        longitude = outOfRange;
        latitude = outOfRange;
        altitude = outOfRange;
        hAccuracy = outOfRange;
        vAccuracy = outOfRange;
        landmarkID = (char) -1;
        buildingFloor = null;
        buildingName = null;
        buildingRoom = null;
        buildingZone = null;
        city = null;
        country = null;
        countryCode = null;
        county = null;
        crossing1 = null;
        crossing2 = null;
        district = null;
        extension = null;
        phoneNumber = null;
        postalCode = null;
        state = null;
        street = null;
        url = null;
    }

}
