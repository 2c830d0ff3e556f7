package com.galsatia.jrc;

/**
 * A URC type that can be used to query the status of an URC
 * type (enabled or disabled)
 */
public class JRC_UrcType
{

	private String[] m_type;

	/**
	 * Constructor
	 * @param	type	String containing the URC-ID
	 */
    public JRC_UrcType(String type)
    {
    	// The single-name form becomes a one-element array.
    	m_type = new String[] { type };
    }

	/**
	 * Constructor with array of allowed URCs; the first one is used as name
	 * @param 	type	String array containing the allowed URC-IDs
	 */
    public JRC_UrcType(String[] type)
    {
    	m_type = type;
    }

	/**
	 * Compare URC ID's
	 * @param	type	JRC_UrcType object that is checked on equalness
	 * @return			Equalness
	 */
    public boolean equals( JRC_UrcType type )
    {
    	String urcName = this.getUrcName();
    	if (urcName != null)
    	{
	    	return (urcName.equals( type.getUrcName() ) );
    	}
    	else
    	{
    		return false;
    	}
    }

	boolean isEnabled( JRC_Context ctx )
	{
		return ctx.getUrcEnabledList().isEnabled( this );
	}

	public String getUrcName()
    {
    	// An empty array has no name, so such a type never matches any other.
    	if(m_type.length > 0)
        {
    		return m_type[0];
    	}
    	else
    	{
    		return null;
    	}
    }

	/**
	 * Get the hashcode for this JRC_UrcType object. The hashcode is calculated
	 * from the URC name.
	 * @return	hashcode for this URC
	 */
    public int hashCode()
    {
    	// Throws NullPointerException when there is no name.
    	return this.getUrcName().hashCode();
    }
}
