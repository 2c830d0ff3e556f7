package com.galsatia.jrc;

/**
 * All parameters coded by a developer have to implement the class
 * JRC_Parameter. The name of the parameter and a textual
 * representation as defined in Galsatia specifications has to be returned by the
 * parameter.
 * <p>
 * Exact definition/instantiation of input and output parameter objects
 * is done by subclassing this class using one of the classes
 * JRC_ParameterString, JRC_ParameterNumeric, JRC_ParameterNoValue.
 * </p>
 */
public abstract class JRC_Parameter
	{
	/** The tag to be used if parameters are loaded from / saved to PDB */
	private final String m_pdbParamTag;

	/** Flag set if the output parameter is quoted. This is used for getting the right form */
	private boolean m_isOutputQuoted;

	/** Flag set if the output parameter has to be hidden */
	private boolean m_isHidden = false;

	/*******************************************************************
	* AT command categories
	*******************************************************************/
	public static final String AtCmd_Category_audio = "audio";
	public static final String AtCmd_Category_call = "call";
	public static final String AtCmd_Category_config = "config";
	public static final String AtCmd_Category_core = "core";
	public static final String AtCmd_Category_example = "example";
	public static final String AtCmd_Category_fax = "fax";
	public static final String AtCmd_Category_gprs = "gprs";
	public static final String AtCmd_Category_gps = "gps";
	public static final String AtCmd_Category_hardware = "hardware";
	public static final String AtCmd_Category_ident = "ident";
	public static final String AtCmd_Category_iservice = "iservice";
	public static final String AtCmd_Category_java = "java";
	public static final String AtCmd_Category_misc = "misc";
	public static final String AtCmd_Category_network = "network";
	public static final String AtCmd_Category_phonebook = "phonebook";
	public static final String AtCmd_Category_rsa = "rsa";
	public static final String AtCmd_Category_sat = "sat";
	public static final String AtCmd_Category_security = "security";
	public static final String AtCmd_Category_serial = "serial";
	public static final String AtCmd_Category_sim = "sim";
	public static final String AtCmd_Category_sms = "sms";
	public static final String AtCmd_Category_ss = "ss";
	public static final String AtCmd_Category_status = "status";

	/**
	 * Minimal name length of the parameter for internal use. This is used for the 
	 * PDB tag.
	 */
	public static final int ParameterNameMinLength = 6;
	
	/**
	 * Constructor
	 * 
	 * @param pdbParamTagNamePart The name of the parameter like it is used by PDB,
	 *                         used as key for storing the parameter in PDB.
	 *                         May be null, then no PDB tag is set.
	 */
	protected JRC_Parameter( String pdbParamTagNamePart )
		{
		// A null name part means no PDB tag, and the non-volatile length check is skipped.
		if( null == pdbParamTagNamePart )
			{
			m_pdbParamTag = null;
			}
		else
			{
			// The tag is always "pdb." + the name part. For example, "&C.value" becomes
			// "pdb.&C.value", whose part after the last '.' is "value".
			m_pdbParamTag = "pdb." + pdbParamTagNamePart;
			/* Non-volatile parameters need a name part of at least
			 * ParameterNameMinLength characters after the last '.'
			 */
			if( storedNonVolatile() )
				{
				String pdbParamTagNamePart2 = getPdbParamTagNamePart();
				new JRC_DevAssert().assertNotNull( "fmt err of m_pdbParamTag", pdbParamTagNamePart2 );
				// The part after the last '.' must have at least ParameterNameMinLength (6)
				// characters. For example, "value" (5 characters) would fail this check.
				new JRC_DevAssert().assertTrue( "name len err of m_pdbParamTag", pdbParamTagNamePart2.length()>=ParameterNameMinLength );
				}
			}
			
		}

	/**
	 * Get tag to be used in the PDB
	 * 
	 * @return tag to be used
	 */
	public String getPdbParamTag()
		{
		return m_pdbParamTag;
		}

	/**
	 * Get parameter name part of PDB tag, i.e. the part after the last '.'
	 * 
	 * @return the parameter name, or null if there is none
	 */
	public String getPdbParamTagNamePart()
		{
		if ( m_pdbParamTag == null )
			{
			return null;
			}
		
		try
			{
			// lastIndexOf returns -1 when there is no '.', so i becomes 0 and the whole tag is
			// returned.
			int i=m_pdbParamTag.lastIndexOf( '.' ) + 1;
			// A tag ending in '.' has an empty name part, and null is returned for it.
			if ( i >= m_pdbParamTag.length() )
				{
				return null;
				}

			return m_pdbParamTag.substring( i );
			}
		catch ( StringIndexOutOfBoundsException e )
			{
			return null;   
			}
		}


  /**
	 * Category AtCmd this Parameter belongs to
	 * @return category that the Parameter belongs to
	 */
	public String getParamAtcCategory()
		{
		return null;
		}
	
	/**
	 * Check if the parameter is supported as input parameter
	 * @param context Context
	 * @return true if it is supported
	 */
	public boolean isSupportedAsInputParameter(JRC_Context context)
		{
		return true;
		}

	/**
	 * Check if the parameter is supported as output parameter
	 * @param context Context
	 * @return true if it is supported
	 */
	public boolean isSupportedAsOutputParameter(JRC_Context context)
		{
		return true;
		}

	/**
	 * Record if the output is quoted.
	 * @return true if output is quoted, otherwise false
	 */
	boolean isOutputQuoted()
		{
		return m_isOutputQuoted;
		}

	/**
	 * Set that the output is quoted
	 */
	public void isOutputQuoted( boolean isOutputQuoted )
		{
		m_isOutputQuoted = isOutputQuoted;
		}

	/**
	 * Check if the output is hidden
	 * @return true if the output has to be hidden
	 */
	boolean isHidden()
		{
		return m_isHidden;
		}
	
	/**
	 * Set that the output is hidden
	 */
	public void isHidden( boolean isHidden )
		{
		m_isHidden = isHidden;
		}
	
	//------------------------------------------------------------------------------
	/**
	 * Method which check, if the parameter is handled by AT&amp;W.
	 * The method must be used together with getPdbParamTag(), which needs
	 * to return valid information in order to allow read/write access to PDB
	 * @return boolean isHandled by AT&amp;W
	 */
	public boolean storedByAtAndW()
		{
		return false;
		}
	
	//------------------------------------------------------------------------------
	/**
	 * This method checks if the stored parameter is read/shown by the AT&amp;V call
	 * The method must be used together with getPdbParamTag(), which needs
	 * to return valid information in order to allow read/write access to PDB
	 * @return boolean is displayed by AT&amp;V
	 */
	public boolean displayedByAtAndV()
		{
		return false;
		}
	
	/**
	 *
   * Checks, if this parameter is stored in non-volatile storage
	 * I.e. if it is relevant where load form during startup and 
	 * for restoring to fatory values
   * and if the PDB tag is valid
   *
	 * @return if this parameter is stored in non-volatile storage
	 */
	public boolean storedNonVolatile()
		{
		return false;
		}

  /**
	 * Checks if this parameter is optional.
	 * 
	 * @return true if this parameter is optional
	 */
	public boolean isOptional()
	  {
	  return false;
	  }
	
	}
