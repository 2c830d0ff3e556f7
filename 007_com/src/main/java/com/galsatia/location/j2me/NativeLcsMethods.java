/*
 * Declares the static native entry points for a landmark store, which is addressed by the name
 * mName in each call except the store listing. Each call returns a byte result. Landmark and
 * category data is exchanged through CategoryData and LandmarkData objects, whose fields the
 * native side reads or fills in.
 */
package com.galsatia.location.j2me;

public class NativeLcsMethods
{

    public static native byte nLcsAl_LmsGetCategories(String mName, CategoryData object);

    public static native byte nLcsAl_LmsCreateLandmarkStore(String mName);

    public static native byte nLcsAl_LmsDeleteLandmarkStore(String mName);

    public static native byte nLcsAl_LmsListLandmarkStores(LandmarkData object);

    public static native byte nLcsAl_LmsAddLandmark(String mName,LandmarkData object,String category);

    public static native byte nLcsAl_LmsGetAllLandmarks(String mName,LandmarkData object);

    public static native byte nLcsAl_LmsGetNameCatLandmarks(String mName, String category, String name, LandmarkData object);

    /**
     * Queries by category plus a latitude/longitude position, distance and altitude. Matches are
     * returned through the LandmarkData object.
     */
    public static native byte nLcsAl_LmsGetRangeLandmarks(String mName, String category, double latitude, double longitude, double distance, double altitude, LandmarkData object);

    public static native byte nLcsAl_LmsUpdateLandmark(String mName, LandmarkData object);

    public static native byte nLcsAl_LmsDeleteLandmark(String mName, LandmarkData object);

    public static native byte nLcsAl_LmsAddCategory(String mName, String category);

    public static native byte nLcsAl_LmsDeleteCategory(String mName, String category);

    public static native byte nLcsAl_LmsRemoveLandmarkFromCategory(String mName, LandmarkData landmark, String category);

    public static native byte nLcsAl_LmsIsLandmarkStoreAvailable(String mName);
    
    /**
     * landmarkID is the same char value that LandmarkData stores and returns from getLandmarkID.
     */
    public static native byte nLcsAlLandmarkExistsInStore(String mName, char landmarkID);

}
