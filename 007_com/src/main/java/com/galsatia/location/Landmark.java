package com.galsatia.location;

/** 
 *  The class represent a landmark with it's associated coordinates and 
 *  address information.
 *  A Landmark is created with a name, a description, coordinates and 
 *  address information. The description is cut to fit the maximum length.
 */

public class Landmark 
{
    /**
     * Value is used for max length of name in Landmark.
     */  
    private final int MAX_LM_NAME_LEN = 32;
    /**
     * Value is used for max length of description in Landmark.
     */  
    private final int MAX_LM_DESCRIPTION_LEN = 32;
    /**
     * 0xFFFF is the ID a landmark keeps until setLandmarkID gives it another value.
     */
    private static final char NOT_IN_STORE = 0xFFFF;

    private String myName;
    private String myDescription;
    private QualifiedCoordinates myQcoordinates;
    private AddressInfo myAddressInfo;
    private char myLandmarkID;

    /**
     * Constructor, used for creating a Landmark with a name, a 
     * description, QualifiedCoordinates and AddressInfo.
     * @param name name of the landmark
     * @param description of the landmark
     * @param coordinates of the landmark
     * @param addrInfo information regarding address
     */

    public Landmark(String name, String description, QualifiedCoordinates coordinates, AddressInfo addrInfo) 
    {
        // A null name is rejected right away, in the same way as in setName.
        if (name == null) {
            throw new NullPointerException("Landmark name is null");
        }
         
    	myName = name;
    	
        if (description != null) {
        	// Descriptions of 32 characters or more are cut to their first 32 characters; a
        	// 40-character description keeps 32. A null description is left null.
        	if (description.length() < MAX_LM_DESCRIPTION_LEN)
        		myDescription = description;
        	else 
        		myDescription = description.substring(0, MAX_LM_DESCRIPTION_LEN);
        }       

        if (coordinates != null) {
            // The coordinates are copied into a new object, so later changes to the caller's
            // object do not reach this landmark.
            myQcoordinates = new QualifiedCoordinates(
                coordinates.getLatitude(),
                coordinates.getLongitude(),
                coordinates.getAltitude(),
                coordinates.getHorizontalAccuracy(),
                coordinates.getVerticalAccuracy());  
        }
        
        // The address info is stored by reference, unlike the coordinates.
        myAddressInfo = addrInfo;        
 		myLandmarkID = NOT_IN_STORE;
    }

    /**
     * Get the name of the Landmark (ex. Broadway & 2nd St. ).
     * @return name string of the landmark 
     */
    public String getName()
    {
        return myName;
    }

    /**
     * Get a more detailed description of the Landmark (ex. Los Angeles, CA).
     */
    public String getDescription()
    {
        return myDescription;
    }

    /**
     * Get the QualifiedCoordinates of the Landmark.
     * @return qualifiedCoordinate of the landmark
     */
    public QualifiedCoordinates getQualifiedCoordinates()
    {
        return myQcoordinates;
    }

    /**
     * Get the AddressInfo of this Landmark - it's location's civil address as well as some other information.
     * @return addressInfo of the landmark
     */
    public AddressInfo getAddressInfo()
    {
        return myAddressInfo;
    }

    /**
     * Set the name of the Landmark.
     * @param name name of the landmark (must be non-null)
     * @exception NullPointerException if name is null
     */
    public void setName(String name)
    {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        myName = name;
    }

    /**
     * Set the description for the Landmark.
     * @param description of the landmark
     */
    public void setDescription(String description)
    {
    	// A null description is accepted and clears the field, while longer text is cut to 32
    	// characters the same way as in the constructor.
    	if (description == null || description.length() < MAX_LM_DESCRIPTION_LEN)
        	myDescription = description;
    	else 
    		myDescription = description.substring(0, MAX_LM_DESCRIPTION_LEN);
    }

    /** Set the QualifiedCoordinates of the Landmark. The Landmark location coordinates.
     * @param qualifiedCoordinate of the landmark
     */
    public void setQualifiedCoordinates(QualifiedCoordinates qualifiedCoordinate)
    {
        // This setter stores the caller's object itself, whereas the constructor makes a copy.
        myQcoordinates = qualifiedCoordinate;
    }

    /** Set the AddressInfo of the Landmark - the civil address of the Landmark as well as some other information.
     * @param addrInfo information regarding address
     */
    public void setAddressInfo(AddressInfo addrInfo)
    {
    	 myAddressInfo = addrInfo;
    }

    /**
     * The ID is package-private so that only code in this package can read or assign the store ID.
     */
    char getLandmarkID(){
        return myLandmarkID;
    }

    void setLandmarkID(char Id){
    	    myLandmarkID = Id;
    }
}
