/*
 * Reports which hardware product the code runs on: getProductName asks a new cwm_identification
 * object for the default product name on every call, getGeneralProductName folds that name into a
 * family name, and the two isDeployedIn methods test either name against a comma-separated list.
 * Nothing is cached, so every membership check repeats the identification query. One shared
 * instance is created when the class is initialised and handed out by getInstance, and the private
 * constructor keeps callers from making others.
 */
package com.galsatia.ident;

import com.galsatia.uta.cwm.cwm_identification;

public class Product
{
	/**
	 * This class is a singleton, that is, the constructor is not public,
	 * but there is a public method getInstance() which always return
	 * the same object.
	 */

	//
	// Product names
	//

	public static final String PRODUCT_NAME_BGS5       = "BGS5";
	public static final String PRODUCT_NAME_BGS8       = "BGS8";
	public static final String PRODUCT_NAME_EHS5_EU    = "EHS5-E";
	public static final String PRODUCT_NAME_EHS5_US    = "EHS5-US";
	/**
	 * Private, like the other private names here: only the family mapping in getGeneralProductName
	 * uses it, so callers cannot refer to this variant.
	 */
	private static final String PRODUCT_NAME_EHS5_DEBUG = "EHS5-DEBUG";
	private static final String PRODUCT_NAME_JAKARTA_DEBUG = "JAKARTA-DEBUG";
	public static final String PRODUCT_NAME_EHS6       = "EHS6";
	private static final String PRODUCT_NAME_EHS6_REL25 = "EHS6-REL2.5";
	public static final String PRODUCT_NAME_EHS6_A 	  = "EHS6-A";
	public static final String PRODUCT_NAME_EHS8	   = "EHS8";
	public static final String PRODUCT_NAME_PDS5_EU    = "PDS5-E";
	public static final String PRODUCT_NAME_PDS5_US    = "PDS5-US";
	public static final String PRODUCT_NAME_PDS6	   = "PDS6";
	public static final String PRODUCT_NAME_PDS6_J    = "PDS6-J";
	public static final String PRODUCT_NAME_PDS8	   = "PDS8";
	public static final String PRODUCT_NAME_ELS61_CHINA = "ELS61-CHINA";
	public static final String PRODUCT_NAME_ELS61_US = "ELS61-US";
	public static final String PRODUCT_NAME_ELS61_E = "ELS61-E";
	public static final String PRODUCT_NAME_ELS61_AUS = "ELS61-AUS";
	public static final String PRODUCT_NAME_ELS61_USA = "ELS61-USA";
        /**
         * Same text as the private GENERAL_PRODUCT_NAME_7160_GB, so the family lookup gives back
         * an identical string for this product.
         */
        public static final String PRODUCT_NAME_7160_GB = "716-GLOBAL-BOARD";
    	public static final String PRODUCT_NAME_ELS81_US = "ELS81-US";
    	public static final String PRODUCT_NAME_ELS81_E = "ELS81-E";
    	public static final String PRODUCT_NAME_PLS62_W = "PLS62-W";
    	public static final String PRODUCT_NAME_PLS52_E = "PLS52-E";
    	
	//
	// Variants of products (country specific or just product families)
	//
	public static final String GENERAL_PRODUCT_NAME_BGS5    = "BGS5";
	public static final String GENERAL_PRODUCT_NAME_BGS8    = "BGS8";
	public static final String GENERAL_PRODUCT_NAME_EHS5    = "EHS5";
	public static final String GENERAL_PRODUCT_NAME_EHS6    = "EHS6";
	public static final String GENERAL_PRODUCT_NAME_EHS8    = "EHS8";
	public static final String GENERAL_PRODUCT_NAME_PDS5    = "PDS5";
	public static final String GENERAL_PRODUCT_NAME_PDS6    = "PDS6";
	public static final String GENERAL_PRODUCT_NAME_PDS8    = "PDS8";
	public static final String GENERAL_PRODUCT_NAME_ELS61    = "ELS61";
	public static final String GENERAL_PRODUCT_NAME_ELS81    = "ELS81";
        private static final String GENERAL_PRODUCT_NAME_7160_GB    = "716-GLOBAL-BOARD";
   	public static final String GENERAL_PRODUCT_NAME_PLS62    = "PLS62";
    	public static final String GENERAL_PRODUCT_NAME_PLS52    = "PLS52";
    
	//
	// This constant defines the max length of a product name
	//
	private final static int MAX_PRODUCT_NAME_LENGTH = 25;


	/**
	 * Private so that m_singleton stays the only instance.
	 */
	private Product()
	{
	}


	/**
	 * Returns the object built during class initialisation; the field is never reassigned.
	 */
	public static Product getInstance()
	{
		return m_singleton;
	}


	/**
	 *
	 * @param names  list of products, names cominated with comma.
	 *
	 * @return true  current product is listed
	 *         false current product is not listed
	 */
	public boolean isDeployedInProduct(String names)
	{
		String product = getProductName();

		// Both sides are fenced with commas so only whole entries match. For names "A,BC" and
		// product "B", ",A,BC," does not contain ",B,", while product "BC" matches. Spaces are not
		// trimmed, so an entry written as " BC" after the comma does not match "BC".
		return (new String("," + names + ",")).indexOf("," + product + ",") != -1;
	}


	public boolean isDeployedInGeneralProduct(String names)
	{
		// Compares the family name, so one list entry covers every variant that
		// getGeneralProductName maps to it.
		String product = getGeneralProductName();

		return (new String("," + names + ",")).indexOf("," + product + ",") != -1;
	}


	public String getGeneralProductName()
	{
		String product = getProductName();

		// A null name means the identification query reported an error; it gets the same default
		// family as an unrecognised name at the end.
		if (product == null)
		{
			return GENERAL_PRODUCT_NAME_EHS5;
		}

        // Matching is exact and case-sensitive. Several regional, debug and revision variants
        // collapse onto one family constant.
        if (product.equals(PRODUCT_NAME_BGS5))
        {
            return GENERAL_PRODUCT_NAME_BGS5;
        }
		else if (product.equals(PRODUCT_NAME_BGS8))
		{
		    return GENERAL_PRODUCT_NAME_BGS8;
		}
		else if (product.equals(PRODUCT_NAME_EHS5_EU))
		{
			return GENERAL_PRODUCT_NAME_EHS5;
		}
		else if (product.equals(PRODUCT_NAME_EHS5_US))
		{
			return GENERAL_PRODUCT_NAME_EHS5;
		}
		else if (product.equals(PRODUCT_NAME_EHS5_DEBUG))
		{
			return GENERAL_PRODUCT_NAME_EHS5;
		}
		else if (product.equals(PRODUCT_NAME_JAKARTA_DEBUG))
		{
			return GENERAL_PRODUCT_NAME_EHS5;
		}
		else if (product.equals(PRODUCT_NAME_EHS6))
		{
			return GENERAL_PRODUCT_NAME_EHS6;
		}
		else if (product.equals(PRODUCT_NAME_EHS6_REL25))
		{
			return GENERAL_PRODUCT_NAME_EHS6;
		}
		else if (product.equals(PRODUCT_NAME_EHS6_A))
		{
			return GENERAL_PRODUCT_NAME_EHS6;
		}
		else if (product.equals(PRODUCT_NAME_EHS8))
		{
			return GENERAL_PRODUCT_NAME_EHS8;
		}
		else if (product.equals(PRODUCT_NAME_PDS5_EU))
		{
			return GENERAL_PRODUCT_NAME_PDS5;
		}
		else if (product.equals(PRODUCT_NAME_PDS5_US))
		{
			return GENERAL_PRODUCT_NAME_PDS5;
		}
		else if (product.equals(PRODUCT_NAME_PDS6))
		{
			return GENERAL_PRODUCT_NAME_PDS6;
		}
		else if (product.equals(PRODUCT_NAME_PDS6_J))
		{
			return GENERAL_PRODUCT_NAME_PDS6;
		}
		else if (product.equals(PRODUCT_NAME_PDS8))
		{
			return GENERAL_PRODUCT_NAME_PDS8;
		}
		else if (product.equals(PRODUCT_NAME_ELS61_CHINA))
		{
			return GENERAL_PRODUCT_NAME_ELS61;
		}
		else if (product.equals(PRODUCT_NAME_ELS61_US))
		{
			return GENERAL_PRODUCT_NAME_ELS61;
		}
		else if (product.equals(PRODUCT_NAME_ELS61_E))
		{
			return GENERAL_PRODUCT_NAME_ELS61;
		}
		else if (product.equals(PRODUCT_NAME_ELS61_AUS))
		{
			return GENERAL_PRODUCT_NAME_ELS61;
		}
		else if (product.equals(PRODUCT_NAME_ELS61_USA))
		{
			return GENERAL_PRODUCT_NAME_ELS61;
		}
		else if (product.equals(PRODUCT_NAME_ELS81_US))
		{
		    return GENERAL_PRODUCT_NAME_ELS81;
		}
		else if (product.equals(PRODUCT_NAME_ELS81_E))
		{
		    return GENERAL_PRODUCT_NAME_ELS81;
		}
		else if (product.equals(PRODUCT_NAME_7160_GB))
		{
		    return GENERAL_PRODUCT_NAME_7160_GB;
		}
		else if (product.equals(PRODUCT_NAME_PLS62_W))
		{
		    return GENERAL_PRODUCT_NAME_PLS62;
		}
		else if (product.equals(PRODUCT_NAME_PLS52_E))
		{
		    return GENERAL_PRODUCT_NAME_PLS52;
		}
		// Any name not listed above, including an empty string, gets this default family.
		return GENERAL_PRODUCT_NAME_EHS5;		
	}


	public String getProductName()
	{
		// One byte larger than MAX_PRODUCT_NAME_LENGTH; the limit passed below is name.length - 1,
		// which is 25 of the 26 bytes.
		byte[] name = new byte[MAX_PRODUCT_NAME_LENGTH + 1];
		String prodName = null;

		// A fresh identification object is created on each call; no result is kept between calls.
		cwm_identification ident = new cwm_identification();

		// On CWM_IDENTIFICATION_DATA_ERROR the method returns null, which getGeneralProductName
		// maps to its default family.
		if (cwm_identification.CWM_IDENTIFICATION_DATA_ERROR == ident.CwmIdentificationGetDefaultProduct(name, name.length - 1))
		{
			return prodName;
		}
		// Bytes are decoded with the platform default charset; trim drops leading and trailing
		// characters up to U+0020, which removes the zero bytes left in any unused tail of the
		// buffer.
		prodName = new String(name).trim();
		return prodName;
	}


	/**
	 * Initialised eagerly when the class is initialised, so getInstance needs no locking and never
	 * sees null.
	 */
	private static Product m_singleton = new Product(); // The singleton
}
