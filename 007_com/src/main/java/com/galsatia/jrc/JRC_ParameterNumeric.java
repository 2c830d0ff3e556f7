package com.galsatia.jrc;

/**
 * The class {@code JRC_ParameterNumeric} provides the interface for a 
 * persistent parameter with numeric value. 
 * 
 */
public abstract class JRC_ParameterNumeric extends JRC_Parameter
{
	// Constant value identifying an enumerated setting of a parameter
	public final int constEnumVal;
	/**
	 * A null range list disables range checking for this instance.
	 */
	private final JRC_RangeListNumeric m_rangeList;
	
	// Value given on the command line
	private Integer m_cmdLineValue = null;
	// Current temporary value used if no PDB tag is defined
	private int m_tmpValue = Integer.MIN_VALUE;
	
	/**
	 * Subclasses pass Integer.MIN_VALUE as constValue for their parsing instance and the real
	 * number for each enumerated setting constant.
	 */
	protected JRC_ParameterNumeric( final String pdbTag, final int constValue, final JRC_RangeListNumeric rangeList )
	{
		super( pdbTag );
		constEnumVal = constValue;
		m_rangeList = rangeList;
		// Default all parameters without quotation marks in output
		isOutputQuoted( false );
	}
	
	protected int getConstValue() {
		return constEnumVal;
	}
	
	/**
	 * Reads the parameter which is currently active for this command. 
	 * @param context the context to get the parameter for.
	 * @return the parameter currently active for this command
	 */
	public final int getCurValue( final JRC_Context context) {
		int value;

		// Without a database tag the value lives only in this object and starts at
		// Integer.MIN_VALUE.
		if( getPdbParamTag() == null ) {
			// No PDB tag defined, just return temporary value
			value = m_tmpValue;
		} else {
			// Read parameter from database
			JRC_Database db = JRC_Database.getInstance( context );
			new JRC_Assert().assertTrue( db != null );
			
			Integer localValue = db.getValueAsInteger( context, getPdbParamTag() );
			// The context database is consulted first; when it has no entry, the global database
			// is tried with a null context.
			if ( localValue == null ) {
				// Fall back to the global database
				JRC_Database globalDb = JRC_Database.getInstance( );
				new JRC_Assert().assertTrue( globalDb != null );
				
				localValue = globalDb.getValueAsInteger( null, getPdbParamTag() );				
			}

			// With no entry in either database the value is computed from getFirstStartUpValue,
			// not written back.
			if( localValue == null ) {
				// Entry does not exist yet, just return the first start up value
				value = getFirstStartUpValue();
			} else
				value = localValue.intValue();
		}

		return value;
	}
	
	/**
	 * Writes the parameter to the global database. 
	 * @param context the context to set the parameter for.
	 * @param value the new value to set.
	 * @return true, if the parameter operation was successful; false otherwise.
	 */
	public final boolean setCurValueGlobal(final JRC_Context context, int value) {
	    return setCurValueInternal(context, value, false);
	}
	
	/**
	 * Writes the parameter which is currently active for this command. 
	 * @param context the context to set the parameter for.
	 * @param value the new value to set.
	 * @return true, if the parameter operation was successful; false otherwise.
	 */
	public final boolean setCurValue(final JRC_Context context, int value) {
        return setCurValueInternal(context, value, true); 
	}
		
    /**
     * The flag selects the context database when true and the global database when false, and is
     * passed on to setValueAsInteger.
     */
    private boolean setCurValueInternal(final JRC_Context context, final int value, boolean isLoggloal) {
        
        boolean result = false;
        // A null context always fails, even for parameters without a database tag.
        if(  context ==  null ) {

            new JRC_DevAssert().fail();
            
            return result;
        }
        
        // Out-of-range values are never stored; the call returns false.
        if ( isValidValue( value )  ) {
            
            if( getPdbParamTag() == null ) {
                // No PDB tag defined, just save value temporally
                m_tmpValue = value;
                result = true;
            } else {
                JRC_Database db;
                
                if (!isLoggloal) {
                    db =  JRC_Database.getInstance();
                } else {
                    db =  context.getDatabase();
                }
                if (db != null) {
                    result = db.setValueAsInteger(context, this, value, isLoggloal);
                } else {
                    new JRC_DevAssert().fail();
                }
            }

        } else {

            new JRC_DevAssert().fail( "value \"" + getPdbParamTag() + "\" out of range" );
        }
        
        return result;

        	
    }
	
	public boolean JRC_IsParamAvail() {

		if ( m_cmdLineValue != null ) {
			
			return true;
			
		}
		
		return false;
	}
	
	/**
	 * Must only be called after setCmdLineValue succeeded; JRC_IsParamAvail reports whether that
	 * happened.
	 */
	public final int getCmdLineValue() {
		
		new JRC_Assert().assertNotNull( m_cmdLineValue );

		return m_cmdLineValue.intValue();
	}
	
	protected final boolean setCmdLineValue( final int value ) {
		// Invalid values leave any earlier command line value in place.
		if ( isValidValue( value ) ) {
			m_cmdLineValue = Integer.valueOf(value);
			return true;
		}
		return false;
	}
	
	/**
	 * Applies the command line value as current value.
	 */
	protected boolean updateCurrentValue( final JRC_Context context ) {
		return setCurValue( context, getCmdLineValue());
	}
	
	/**
	 * Checks if a given value validates the range conditions of the parameter
	 * @param value The new value to check
	 */
	protected boolean isValidValue( final int value ) {
		// Without a range list every value is valid
		if( m_rangeList == null ) {
			return true;
		} else {
			return m_rangeList.isInRange( value );
		}
	}
	
	/**
	 * Returns the value the parameter shall have after the very first startup.
	 * If the parameter is stored by AT&amp;W or non-volatile, the delivery value is used,
	 * otherwise the power-up value. If that one is missing, the factory value, then the
	 * default value and finally 0 is used.
	 * 
	 * @return the first startup value
	 */
	protected int getFirstStartUpValue() {
		
		Integer defaultValue;
		Integer factoryValue;
		Integer powerupValue;
		Integer deliverValue;
		
		defaultValue = getDefaultValue();
		factoryValue = getFactoryValue();
		powerupValue = getPowerupValue();
		deliverValue = getDeliveryValue();
				
		
		// Parameters stored by AT&W or non-volatile use the delivery value, others the power-up
		// value; when that is null the chain continues with factory value, default value and
		// finally 0.
		if ( storedByAtAndW() || storedNonVolatile() ) {
			
			if ( deliverValue != null )
				return deliverValue.intValue();
			
			new JRC_DevAssert().fail();
		
		} else {
			
			if ( powerupValue != null )
				return powerupValue.intValue();
			
			new JRC_DevAssert().fail();
		}
	    
        if ( factoryValue != null )
            return factoryValue.intValue();

	    if ( defaultValue != null )
	        return defaultValue.intValue();

	    
		return 0;
	}
	
	JRC_RangeListNumeric getRangeList() {
		return m_rangeList;
	}

	
	
	/**
	 * The method can be overwritten by your implementation. By default false is returned.
	 * 
	 * @return True if input for the parameter is specified within ASCII-hexadecimal format;
	 * otherwise false
	 */
	public boolean inputUsesHexFormat() { 
		return false; 
	}
	
	/**
	 * Determines the default value of the parameter.<br>
	 * The method can be overwritten by your implementation. By default NULL is returned.
	 * 
	 * @return new Integer(yourDefaultValue) or NULL
	 */
	public Integer getDefaultValue()  {
		return null; 
	}

	/**
	 * Determines the factory value of the parameter.<br>
	 * The method can be overwritten by your implementation. By default NULL is returned.
     * 
	 * @return new Integer(yourFactoryValue) or NULL
	 */
    public Integer getFactoryValue() {
        return null; 
    }
	
    /**
     * Determines the power-up value a parameter shall have if the setting shall be valid
     * from the power-up of the device. This function is used only if the parameter is NOT
     * stored by AT&amp;W or stored into NVStore.<br>
     * The method can be overwritten by your implementation. By default NULL is returned.
     * 
	 * @return new Integer(yourPowerupValue) or NULL
     */
    public Integer getPowerupValue() {
        return null; 
    }
	
	/**
	 * Determines the delivery profile value a parameter shall have if the setting
	 * is stored by AT&amp;W or non-volatile.
	 * 
	 * @return new Integer(yourDeliveryValue) or NULL
	 */
    public Integer getDeliveryValue()  {
        return null; 
    }
}
