package com.galsatia.location;

import com.galsatia.debug.Debug;
import com.galsatia.location.j2me.CategoryData;
import com.galsatia.location.j2me.LandmarkData;
import com.galsatia.location.j2me.NativeLcsMethods;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>A LandmarkStore represents a collection of landmarks. In order to provide information
 * about the location of devices, <code>getLandmarks()</code> can be used to retrieve 
 * information about the nearest landmarks. 
 * </p>
*/
public class LandmarkStore {
	/** 
	 * The maximum number of categories that can be handled.
	 */
	private static final int NOF_CATEGORIES = 3;
	
	/** 
	 * The maximum number of landmark stores that can be handled.
	 */
	private static final int NOF_LANDMARK_STORES = 3;
	
	/** 
	 * The maximum lenght that can be handled by landmark stores.
	 */
	private static final int LANDMARK_STORE_NAME_LEN = 32;
	
	/** 
	 * The maximum lenght that can be handled by landmarks.
	 */
	private static final int LANDMARK_NAME_LEN = 32;
	
	/** 
	 * The maximum lenght that can be handled by categories.
	 */
	private static final int CATEGORY_NAME_LEN = 32;
	
	/** 
	 * Represents native result codes.
	 */
	private static final int LCS_RESULT_OK = 0;  
	/**
	 * Result codes returned by the native layer. Most methods map only some of them to exceptions;
	 * any code not checked by a method is ignored and the method returns normally.
	 */
	private static final int LCS_RESULT_UNAVAILABLE = 1; 
	private static final int LCS_RESULT_ALREADY_EXISTS  = 6;  
	private static final int LCS_RESULT_NOT_SUPPORTED  = 11;
	private static final int LCS_RESULT_IO_ERROR = 9;
	private static final int LCS_RESULT_OUT_OF_MEMORY = 10;
	private static final int LCS_RESULT_UNKNOWN_ERROR = 12;
	private static final int LCS_RESULT_NOT_FOUND = 7;   
	private static final int LCS_RESULT_INVALID_CATEGORY = 8; 
	private static final int LCS_RESULT_FAIL_READSTORE = 13;  
	
	/**
	 * The name of this landmark store.
	 */
	private String myName;
	
	/**
	 * A vectro of categories of this landmark stores.
	 */
	private Vector categories;

	/**
	 * Not read or written anywhere in this class.
	 */
	int fNo = 0;
	/**
	 * Create a landmark store with specified name.
	 * @param s name of the store
	 */
	private LandmarkStore(String s) {
		// No name check is done here; getInstance passes the caller's name straight through,
		// including null.
		myName = s;
		// initially the categories are not filled with content 
		categories = null; 
		Debug.LandmStr("J LandmarkStore: " + s);
	}

	/**
	 * Create a landmark store
	 */
	private LandmarkStore() {
		// Leaves myName and categories at null, so native calls made through such an instance get
		// a null store name.
		Debug.LandmStr("J LandmarkStore");
	}

	/**
	 * Helper class to ensure mulit threaded sync
	 */
	private static class LandmarkStoreHelper {

		/**
		 * Static, so every LandmarkStoreHelper instance shares one token. true means free, false
		 * means held by some caller.
		 */
		private static volatile boolean bToken = true;
		
		/**
		 * Not synchronized and does not check who holds the token; any caller can set it free.
		 * Every waitForToken must be paired with exactly one releaseToken in a finally block, or
		 * all later native calls spin forever.
		 */
		public void releaseToken() {
			bToken = true;
		}
		
		/**
		 * Synchronized on the helper, so while one thread polls here the other waiting threads
		 * block on the monitor. Polls every 10 ms until the token is free, then takes it. An
		 * interrupt is swallowed and polling continues.
		 */
		public synchronized void waitForToken() {			
			while (bToken == false) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			bToken = false;
		}
		
	}
	/**
	 * One shared helper, so all native LCS calls from every store are serialized through the same
	 * token.
	 */
	static LandmarkStoreHelper LMH = new LandmarkStoreHelper();

	/**
	 * Obtain an instance of an existing LandmarkStore.
	 * 
	 * @param storeName name of the LandmarkStore of interest.
	 * 
	 * @return  An instance of a landmark store. A return value of <code>null</code> indicates that there is no landmark store with this name.
	 * 
	 */
	public static LandmarkStore getInstance(String storeName) {
		LandmarkStore lms = null;
		Debug.LandmStr("J getInstance: " + storeName);		

		// Starts at 0 so that a null storeName skips the native call and still counts as
		// available.
		byte b = 0;
		if (storeName != null) {		
			LMH.waitForToken();		
			try {
				b = NativeLcsMethods.nLcsAl_LmsIsLandmarkStoreAvailable(storeName);
			} finally {
				LMH.releaseToken();
			}
		}
		// Only a native result of 0 yields an instance. With a null storeName the check is
		// skipped, so a store with a null name is returned rather than null.
		if (b == 0) {
			lms = new LandmarkStore(storeName);
			Debug.LandmStr("J getInstance ok");
		} else {
			Debug.LandmStr("J getInstance null");
		}
		return lms;
	}

	/**
	 * Creates a LandmarkStore with the given name. 
	 * If <code>storeName</code> does not exist then that LandmarkStore is created.
	 * Otherwise an <code>IllegalArgumentException</code> is thrown.
	 * 
	 * @param  storeName the name of the store, at most 32 characters long.
	 * 
	 * @exception IllegalArgumentException thrown if a landmark store already exists with <code>storeName</code>
	 *            or if <code>storeName</code> is too long
	 * @exception LandmarkException thrown if creating landmark stores is not supported.
	 * @exception IOException if an I/O error occurs or the store data could not be read
	 * 
	 */
	public static void createLandmarkStore(String storeName) throws IOException,LandmarkException {
		Debug.LandmStr("J createLMS: " + storeName);
		if (storeName == null) {
			throw new NullPointerException("storeName is null");
		}

		// Length counts UTF-16 chars: 32 is accepted, 33 is rejected.
		if (storeName.length()>LANDMARK_STORE_NAME_LEN) {
			throw new IllegalArgumentException("storeName is to long");
		}
		
		byte b = 0;
		LMH.waitForToken();
		try {
			b = NativeLcsMethods.nLcsAl_LmsCreateLandmarkStore(storeName);
		} finally {
			LMH.releaseToken();
		}
		Debug.LandmStr("J createLMS result: " + b);
		// Codes not listed, such as UNAVAILABLE or NOT_FOUND, fall through and the method returns
		// as if the store had been created.
		if (b == LCS_RESULT_ALREADY_EXISTS) { // Landmark store already exists
			throw new IllegalArgumentException("Landmark store already exists");			
		} else if (b == LCS_RESULT_NOT_SUPPORTED) { // No support for creating landmark stores
			throw new LandmarkException("No support for creating landmark stores");
		} else if (b == LCS_RESULT_IO_ERROR || b == LCS_RESULT_OUT_OF_MEMORY || b == LCS_RESULT_UNKNOWN_ERROR) {
			throw new IOException("createLandmarkStore: I/O OR Out Of Memory error");			
		} else if (b == LCS_RESULT_FAIL_READSTORE) {
			throw new IOException("createLandmarkStore: Reading store data failed");			
		}
		return;		
	}

	/**
	 * Deletes the entire contents of the named landmark store, including 
	 * all <code>Landmark</code>s and all <code>Category</code>s.  
	 * @param storeName the name of the landmark store
	 * 
	 * @exception LandmarkException thrown if store could not be deleted
	 * @exception IOException is thrown if store could not be acccessed
	 */
	public static void deleteLandmarkStore(String storeName) throws IOException,LandmarkException {
		Debug.LandmStr("J deleteLMS");
		if (storeName == null) {
			throw new NullPointerException("storeName is null");
		}

		byte b = 0;
		LMH.waitForToken();
		try {
			// Call native method 
			b = NativeLcsMethods.nLcsAl_LmsDeleteLandmarkStore(storeName);	
		} finally {
			LMH.releaseToken();
		}
		Debug.LandmStr("J deleteLMS result: " + b);

		// Only NOT_SUPPORTED and IO_ERROR are reported. Other codes, including NOT_FOUND,
		// OUT_OF_MEMORY and FAIL_READSTORE, return silently.
		if (b == LCS_RESULT_NOT_SUPPORTED) {
			throw new LandmarkException("Not supported");			
		}

		if (b == LCS_RESULT_IO_ERROR) {
			throw new IOException("deleteLandmarkStore: I/O OR Out Of Memory error");			
		}
		return;
	}

	/**
	 * Lists the names of all available landmark stores.
	 * 
	 * @return a <code>String[]</code> of the names of all available landmark stores.
	 * A return value of <code>null</code> indicates that there are no landmark stores.
	 */
	public static String[] listLandmarkStores() throws IOException {	 
		// One LandmarkData is reused for every call; the native side fills it with the next store
		// name each time.
		LandmarkData ld = new LandmarkData();


		Debug.LandmStr("J listLMS");
		Vector landmarkStores = new Vector();
		byte b = 0;
		LMH.waitForToken();
		try {			
			// Each OK result yields one more store name. The first non-OK code ends the list. That
			// code is normally NOT_FOUND, so a non-OK code here does not by itself mean an error.
			do {
				b = NativeLcsMethods.nLcsAl_LmsListLandmarkStores(ld);
				Debug.LandmStr("J listLMS result: " + b);
				if (b == LCS_RESULT_OK) {
					// store name in vector for later use
					String name = ld.getName();
					landmarkStores.addElement(name);			
				}
			} while (b == LCS_RESULT_OK);
		} finally {
			LMH.releaseToken();
		}
		Debug.LandmStr("J result: " + b);
		// Only IO_ERROR is raised; any other terminating code is treated as the normal end of the
		// list.
		if (b == LCS_RESULT_IO_ERROR) {
			throw new IOException("listLandmarkStores: I/O OR Out Of Memory error");	
		}
		String[] ss=null;
		// Returns null rather than an empty array when no names were collected.
		if (landmarkStores!=null && landmarkStores.isEmpty() == false) {
			int nof = landmarkStores.size();
			ss = new String[nof];			
			for (int i=0; i< nof;i++) {	
				ss[i] = (String) landmarkStores.elementAt(i);				
			}
		}
		return ss;
	}

	/**
	 * Adds a <code>Landmark</code> object to the specified LandmarkStore. 
	 * If the named category does not exist in this landmark store,
	 * <code>IllegalArgumentException</code> is thrown.
	 * @param lm the landmark
	 * @param category the category which should be part of the landmark
	 * 
	 * @exception IllegalArgumentException if the category is invalid or the name of the landmark is too long
	 * @exception IOException if unable to add
	 */
	public void addLandmark(Landmark lm, String category) throws IOException {
		// lm.getName() is called here before the null check below, so a null lm fails on this
		// line.
		Debug.LandmStr("J addLandmark: " + lm.getName() + ", " + category);	  
		if (lm == null) {
			throw new NullPointerException("Input argument is null");
		}
		// Only the landmark name is length-checked; category is passed to native as given,
		// including null.
		if (lm.getName().length() > LANDMARK_NAME_LEN) {
			throw new IllegalArgumentException("Name of landmark too long");
		}
		byte b = 0;		
		LandmarkData ld = null;
		LMH.waitForToken();
		try {
			// Create LandmarkData for NdkLandmarkData 
			ld = new LandmarkData(lm, lm.getLandmarkID());		  
			b = NativeLcsMethods.nLcsAl_LmsAddLandmark(myName, ld, category);
		} finally {
			LMH.releaseToken();
		}
		Debug.LandmStr("J addLandmark result: " + b);

		if (b == LCS_RESULT_INVALID_CATEGORY) { // Invalid category
			throw new IllegalArgumentException("Invalid category");			
		} else if (b == LCS_RESULT_IO_ERROR || b == LCS_RESULT_OUT_OF_MEMORY || b == LCS_RESULT_UNKNOWN_ERROR) {
			throw new IOException("addLandmark: I/O OR Out Of Memory error");			
		} else if (b == LCS_RESULT_FAIL_READSTORE) {
			throw new IOException("addLandmark: Reading store data failed");			
		} else {			
			if (b == LCS_RESULT_OK) {	 // Request was successful	
				// On success the ID assigned by native is written back into the caller's Landmark.
				// Later update, delete and removeFromCategory calls depend on that ID. Other
				// unlisted codes leave the ID unchanged and return silently.
				lm.setLandmarkID(ld.getLandmarkID());
			}
		}
		return;				
	}

	/**
	 * Retrieves any Landmarks in this LandmarkStore whose name matches name and 
	 * in the specified category.
	 * 
	 * @param category the category to search in.  If null is passed, then all categories are to be searched.
	 * @param  name  the name to search for. If null is passed, then all landmarks are to be returned.
	 * 
	 * @return  an <code>Enumeration</code> of matching Landmarks. 
	 * A return value of <code>null</code> indicates that there is no such landmark.
	 * 
	 * @exception IOException  if an I/O error occurs or the store data could not be read
	 */	 
	public Enumeration getLandmarks(String category,String name) throws IOException {
		Landmark landmark = null;
		String nameFound = null;
		LandmarkData ld = new LandmarkData();
		// This initial value is always overwritten by the first native call.
		byte b = LCS_RESULT_NOT_FOUND;

		Debug.LandmStr("J getLandmarks: category " + category + ", name " + name);
		
		Vector landmarks = new Vector();	
		LMH.waitForToken();
		try {
			do {
				// Cleared before each call so fields from the previous hit cannot leak into the
				// next Landmark.
				ld.reset();
				// The native call behaves as an iterator: each OK result returns the next match.
				// The search state lives on the native side, so iterations of different queries
				// must not interleave, which the held token ensures.
				b = NativeLcsMethods.nLcsAl_LmsGetNameCatLandmarks(myName, category, name, ld);
				Debug.LandmStr("J getLandmarks result: " + b);	  
				if (b == LCS_RESULT_OK) {
					// create new landmark
					landmark = new Landmark(ld.getName(), ld.getDescription(), ld.getQC(), ld.getAddressInfo());	 
					landmark.setLandmarkID(ld.getLandmarkID());
					landmarks.addElement(landmark);			
				}	  
			} while (b == LCS_RESULT_OK);
		} finally {
			LMH.releaseToken();
		}

		if (b == LCS_RESULT_IO_ERROR) { 
			throw new IOException("getLandmarks: I/O OR Out Of Memory error");
		} else if (b == LCS_RESULT_FAIL_READSTORE) {
			throw new IOException("getLandmarks: Reading store data failed");			
		}
		// Returns null, not an empty enumeration, when nothing matched. Terminating codes other
		// than IO_ERROR and FAIL_READSTORE count as the normal end.
		return ((landmarks == null || landmarks.isEmpty() == true) ? null : landmarks.elements());
	}

	/**
	 * Retrieves all landmarks from this LandmarkStore.
	 * Returns null if no landmarks are available.
	 */
	public Enumeration getLandmarks() throws IOException {
		Landmark landmark = null;
		String nameFound = null;
		LandmarkData ld = new LandmarkData();
		byte b = LCS_RESULT_NOT_FOUND;

		Debug.LandmStr("J getLandmarks");

		Vector landmarks = new Vector();	
		LMH.waitForToken();
		try {
			do {
				ld.reset();
				b = NativeLcsMethods.nLcsAl_LmsGetAllLandmarks(myName, ld);
				Debug.LandmStr("J getLandmarks result: " + b);	  
				if (b == LCS_RESULT_OK) {
					// create new landmark
					landmark = new Landmark(ld.getName(), ld.getDescription(), ld.getQC(), ld.getAddressInfo());	 
					landmark.setLandmarkID(ld.getLandmarkID());
					landmarks.addElement(landmark);			
				}	  
			} while (b == LCS_RESULT_OK);
		} finally {
			LMH.releaseToken();
		}
		Debug.LandmStr("J result: " + b);
		if (b == LCS_RESULT_IO_ERROR) { 
			throw new IOException("getLandmarks: I/O OR Out Of Memory error");
		} else if (b == LCS_RESULT_FAIL_READSTORE) {
			throw new IOException("getLandmarks: Reading store data failed");			
		}
		// Same contract as the filtered overload: null when the store has no landmarks.
		return ((landmarks == null || landmarks.isEmpty() == true) ? null : landmarks.elements());
	}

	/**
	 * Retrieves all landmarks from this LandmarkStore that are between a given range of coordinates. 
	 * The minimum/maximum latitude and longitude define the region in which the search is done.
	 * In other words the search is limited to the rectangle with corners at points:
	 * (minLatitude, minLongitude), (minLatitude, maxLongitude), (maxLatitude, minLongitude), 
	 * and  (maxLatitude, maxLongitude). The search returns null, if no landmarks are found. 
	 * 
	 * Latitude/longitude values are given in degrees, calculated by:
	 * degrees = radians * 180 / PI.
	 * 
	 * @param category category name, if null then all categories.
	 * @param minLatitude minimum latitude, in the range [-90.0,90.0].
	 * @param maxLatitude maximum latitude,  in the range [-90.0,90.0].
	 * @param minLongitude  minimum longitude, in the range [-180.0, 180.0).
	 * @param maxLongitude maximum longitude,  in the range [-180.0, 180.0).
	 * 
	 * @return an <code>Enumeration</code> with the landmarks between min / max of coordinates.
	 * 
	 * @exception IOException if an I/O error occurs or the store data could not be read
	 * @exception IllegalArgumentException 
	 *            if latitude and longitude is out of range 
	 *            or if  minLatitude > maxLatitude.
	 */
	public Enumeration getLandmarks(String category, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) throws IOException {
		Landmark landmark = null;
		String nameFound = null;
		LandmarkData ld = new LandmarkData();
		byte b = LCS_RESULT_NOT_FOUND;

		Debug.LandmStr("J getLandmarks: category " + category + ", " + minLatitude + ", " + maxLatitude + ", " + minLongitude + ", " + maxLongitude);

		// Longitude is half-open: -180.0 is accepted, 180.0 is rejected. minLongitude greater than
		// maxLongitude is not rejected, so whether such a range wraps is left to native.
		if (minLongitude < -180.0 || minLongitude >= 180.0) {
			throw new IllegalArgumentException("minLongitude out of range");
		}
		if (maxLongitude < -180.0 || maxLongitude >= 180.0) {
			throw new IllegalArgumentException("maxLongitude out of range");
		}
		// Latitude is closed at both ends: exactly ±90.0 is accepted. NaN fails none of these
		// comparisons and is passed through.
		if (minLatitude < -90.0 || minLatitude > 90.0) {
			throw new IllegalArgumentException("minLatitude out of range");
		}
		if (maxLatitude < -90.0 || maxLatitude > 90.0) {
			throw new IllegalArgumentException("maxLatitude out of range");
		}
		if (minLatitude > maxLatitude) {
			throw new IllegalArgumentException("minLatitude > maxLatitude");
		}
		Vector landmarks = new Vector();

		LMH.waitForToken();
		try {
			do {
				ld.reset();
				b = NativeLcsMethods.nLcsAl_LmsGetRangeLandmarks(myName, category, minLatitude, maxLatitude,minLongitude, maxLongitude, ld);
				Debug.LandmStr("J getLandmarks result: " + b);	  
				if (b == LCS_RESULT_OK) {
					AddressInfo ai = ld.getAddressInfo();

					// create new landmark
					landmark = new Landmark(ld.getName(), ld.getDescription(), ld.getQC(), ai);
					landmark.setLandmarkID(ld.getLandmarkID());		  
					landmarks.addElement(landmark);			
				}	  
			} while (b == LCS_RESULT_OK);
		} finally {
			LMH.releaseToken();
		}
		Debug.LandmStr("result: " + b);
		if (b == LCS_RESULT_IO_ERROR) { 
			throw new IOException("getLandmarks: I/O OR Out Of Memory error");
		} else if (b == LCS_RESULT_FAIL_READSTORE) {
			throw new IOException("getLandmarks: Reading store data failed");			
		}
		// isEmpty() is evaluated before the null test; landmarks is never null here anyway.
		return ((landmarks.isEmpty() || landmarks == null) ? null : landmarks.elements());
	}

	/**
	 * Removes a landmark from a category.
	 * 
	 * @param  landmark  the landmark to be removed from the category.
	 * @param  category  the name of the category in which the landmark is to be removed.
	 * 
	 * @exception IOException if IO failed
	 */
	public void removeLandmarkFromCategory(Landmark landmark, String category) throws IOException {
		Debug.LandmStr("J removeLMFromCat: " + landmark + ", " + category);   
		if (landmark == null) {
			throw new NullPointerException("landmark is null");				  			
		}
		if (category == null) {
			throw new NullPointerException("category is null");				  			
		}
		// Landmarks never added (ID 0xFFFF) or not found in this store skip the native removal.
		// Only FAIL_READSTORE from that check is reported; anything else returns silently.
		byte b = isInStore(landmark);
		if (b == LCS_RESULT_OK) {
			LMH.waitForToken();
			try {
				// remove landmark from category
				b = NativeLcsMethods.nLcsAl_LmsRemoveLandmarkFromCategory (myName, new LandmarkData(landmark, landmark.getLandmarkID()),category);				  
			} finally {
				LMH.releaseToken();
			}
			Debug.LandmStr("J removeLMFromCat result: " + b);
			// check result
			if (b == LCS_RESULT_IO_ERROR) { 
				throw new IOException("removeLandmarkFromCategory: I/O OR Out Of Memory error");
			} else if (b == LCS_RESULT_FAIL_READSTORE) {
				throw new IOException("removeLandmarkFromCategory: Reading store data failed");			
			}
		}
		// Reached either after a failed existence check or after native removal. FAIL_READSTORE
		// after removal has already thrown above, so this covers the existence-check case.
		if (b == LCS_RESULT_FAIL_READSTORE) {
			throw new IOException("removeLandmarkFromCategory: Reading store data failed");			
		}
	}

	/**
	 *  Updates a Landmark in the LandmarkStore. 
	 *  If <code>lm </code> is not found in the LandmarkStore, then a <code>LandmarkException</code> is thrown.
	 * 
	 * @param  lm the landmark to be updated.
	 * 
	 * @exception LandmarkException if the landmark is not in this LandmarkStore.
	 * @exception IOException if an I/O error occurs or the store data could not be read
	 */
	public void updateLandmark(Landmark lm) throws IOException,LandmarkException {
		Debug.LandmStr("J updateLM: " + lm);
		byte b;
		if (lm == null) {
			throw new NullPointerException("landmark is null");				  			
		}
		// A landmark never added (UNAVAILABLE) or one whose ID is unknown to this store
		// (NOT_FOUND) both end in LandmarkException. Only a read failure becomes IOException.
		b = isInStore(lm);
		// check to see if landmark is added (i.e. has the correct landmark id)
		if (b != LCS_RESULT_OK) {
			if (b == LCS_RESULT_FAIL_READSTORE) {
				throw new IOException("updateLandmark: Reading store data failed");
			} else {
				throw new LandmarkException("Not obtained using getLandmarks()");
			}
		}
		// Create LandmarkData for call to NDK 
		LandmarkData ld = new LandmarkData(lm, lm.getLandmarkID());
		LMH.waitForToken();
		try {
			// Call native method 
			b = NativeLcsMethods.nLcsAl_LmsUpdateLandmark(myName, ld);
		} finally {
			LMH.releaseToken();
		}
		Debug.LandmStr("J updateLM result: " + b);
		// The landmark may have been removed between the existence check and this call, since the
		// token is released in between.
		if (b == LCS_RESULT_NOT_FOUND) {
			throw new LandmarkException("Landmark not found");        
		}
		if (b == LCS_RESULT_IO_ERROR) {
			throw new IOException("updateLandmark: I/O OR Out Of Memory error");			
		}
		if (b == LCS_RESULT_FAIL_READSTORE) {
			throw new IOException("updateLandmark: Reading store data failed");                        
		}               
	}
	/**
	 * Deletes landmark from the LandmarkStore. If the landmark is not found in the
	 * LandmarkStore, nothing is done.
	 * 
	 * @param landmark landmark to be deleted.
	 * 
	 * @exception LandmarkException if the landmark could not be checked against this LandmarkStore.
	 * @exception IOException if an I/O error occurs or the store data could not be read
	 */
	public void deleteLandmark(Landmark landmark) throws IOException,LandmarkException {
		Debug.LandmStr("J deleteLM: " + landmark);
		byte b = 0;
		if (landmark == null) {
			throw new NullPointerException("landmark is null");				  			
		}
		// NOT_FOUND means the ID is unknown here, and deletion is then a no-op. An unadded
		// landmark (UNAVAILABLE) and any other code throw LandmarkException instead,
		// FAIL_READSTORE included.
		b=isInStore(landmark);	
		if (b != LCS_RESULT_OK) {
			if (b == LCS_RESULT_NOT_FOUND) {
				// the landmark is not in the store, so just return and do nothing
				return;
			}
			else {
				throw new LandmarkException("Landmark is not in store");
			}
		}
		else {
			// Call native method to delete landmark
			LMH.waitForToken();		
			try {
				b = NativeLcsMethods.nLcsAl_LmsDeleteLandmark (myName, new LandmarkData(landmark, landmark.getLandmarkID()));
			} finally {
				LMH.releaseToken();
			}
			Debug.LandmStr("J deleteLM result: " + b);
			if (b == LCS_RESULT_IO_ERROR) { 
				throw new IOException("deleteLandmark: I/O OR Out Of Memory error");
			} else if (b == LCS_RESULT_FAIL_READSTORE) {
				throw new IOException("deleteLandmark: Reading store data failed");			
			}
		}
	}

	/**
	 * Returns an enumeration of all the categories in this LandmarkStore.
	 * 
	 * @return  an Enumeration of all Category names.
	 */
	public Enumeration getCategories() {
		// Declares no IOException: every non-OK code, errors included, simply ends the list.
		String category;
		// Shadows the categories field; this local is unused, and the field is never filled.
		Vector categories = new Vector();
		CategoryData cd = new CategoryData();
		byte b = 0;
		Vector ss = new Vector();

		Debug.LandmStr("J getCategories");
		LMH.waitForToken();
		try {
			do {
				b = NativeLcsMethods.nLcsAl_LmsGetCategories(myName, cd);
				Debug.LandmStr("J getCategories result: " + b);	 		
				if (b == LCS_RESULT_OK) {
					category = cd.getCategory();		
					ss.addElement(category);
				}
			} while (b == LCS_RESULT_OK);
		} finally {
			LMH.releaseToken();
		}
		// Unlike the getLandmarks methods, an empty result gives an empty enumeration, not null.
		return ss.elements();
	}

	/**
	 * Adds the category specified by <code>category</code> to the given 
	 * LandmarkStore. Category names longer than 32 characters are truncated.  
	 * <p>
	 * If <code>category</code> already exists then a
	 * <code>IllegalArgumentException</code> is thrown.
	 * If adding categories is not supported, then a <code>LandmarkException</code> is thrown.
	 * </p>        
	 * 
	 * @param  category  the name of the category to be added to the LandmarkStore.
	 * 
	 * @throws  IOException if an I/O error occurs or the store data could not be read
	 * @throws LandmarkException if adding categories is not supported
	 */
	public void addCategory(String category) throws LandmarkException,IOException {
		Debug.LandmStr("J addCategory: " + category);
		if (category == null) {
			throw new NullPointerException("Category is null");
		}
		// Over-long names are cut silently, unlike store and landmark names, which are rejected.
		// For example, 40 chars keep the first 32. Two long names sharing that prefix therefore
		// collide as ALREADY_EXISTS.
		if (category.length() > CATEGORY_NAME_LEN) {
			// Truncate category name to specified maximum length.  
			category = category.substring(0, CATEGORY_NAME_LEN); 
		}	
		byte b=0;
		LMH.waitForToken();
		try {
			b = NativeLcsMethods.nLcsAl_LmsAddCategory(myName, category);
		} finally {
			LMH.releaseToken();
		}
		Debug.LandmStr("J addCategory result: " + b);
		if (b == LCS_RESULT_ALREADY_EXISTS) { // Category already exists
			throw new IllegalArgumentException("Category already exists");
		} else if (b == LCS_RESULT_NOT_SUPPORTED) { //  Adding categories not supported
			throw new LandmarkException("Adding categories not supported");
		} else if (b == LCS_RESULT_IO_ERROR || b == LCS_RESULT_OUT_OF_MEMORY || b == LCS_RESULT_UNKNOWN_ERROR) {
			throw new IOException("addCategory: I/O OR Out Of Memory error");			
		} else if (b == LCS_RESULT_FAIL_READSTORE) {
			throw new IOException("addCategory: Reading store data failed");			
		}
	}
	/**
	 * Deletes the category specified by  categoryName 
	 * from this LandmarkStore.
	 * 
	 * @param  categoryName category to be deleted.
	 * 
	 * @exception LandmarkException if deleting categories is not supported
	 * @exception IOException if an I/O error occurs or the store data could not be read
	 */
	public void deleteCategory (String categoryName) throws LandmarkException,IOException {
		Debug.LandmStr("deleteCategory: " + categoryName);
		if (categoryName == null) {
			throw new NullPointerException("categoryName is null");				  			
		}
		byte b = 0;
		// Call native method to delete category      
		LMH.waitForToken();
		try {
			b = NativeLcsMethods.nLcsAl_LmsDeleteCategory(myName, categoryName);
		} finally {
			LMH.releaseToken();
		}
		Debug.LandmStr("J deleteCategory result: " + b);
		// Check result of call to NDK      
		if (b == LCS_RESULT_NOT_SUPPORTED) {
			throw new LandmarkException("Deletion of categories not supported");			
		}

		// NOT_FOUND and other unlisted codes return silently, so deleting an unknown category is a
		// no-op.
		if (b == LCS_RESULT_IO_ERROR) { 
			throw new IOException("deleteCategory: I/O OR Out Of Memory error");
		} else if (b == LCS_RESULT_FAIL_READSTORE) {
			throw new IOException("deleteCategory: Reading store data failed");			
		}
	}

	//=======================================================
	// Local methods
	//

	/**
	 * Checks if the given landmark is added to the landmark store.
	 * Returns LCS_RESULT_UNAVAILABLE if the landmark has no landmark ID,
	 * otherwise the native result code (e.g. LCS_RESULT_OK, LCS_RESULT_NOT_FOUND).
	 */
	private byte isInStore(Landmark lm) {
		Debug.LandmStr("J isInStore: " + lm);
		byte b;
		// A landmark ID of 0xFFFF means the landmark has not been added to a store
		char lmID = lm.getLandmarkID();
		
		// 0xFFFF is the not-yet-stored marker, so no native lookup is made. Callers treat
		// UNAVAILABLE as distinct from NOT_FOUND.
		if (lmID == (char)0xFFFF) {
			return LCS_RESULT_UNAVAILABLE;
		}

		// position is already initialized
		LMH.waitForToken();
		try {
			// The token is taken here separately from the caller's later native call, so the store
			// can change between the check and the use.
			b = NativeLcsMethods.nLcsAlLandmarkExistsInStore(myName, lmID);
		} finally {
			LMH.releaseToken();
		}
		return b;
	}
}
