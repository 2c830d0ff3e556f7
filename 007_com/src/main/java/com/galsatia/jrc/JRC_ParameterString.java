package com.galsatia.jrc;

/**
 * To be extended for each "String-Type"-Parameter of an AT-Command.
 *
 * @see JRC_Parameter
 *
 */
public abstract class JRC_ParameterString extends JRC_Parameter {
	//
	// ATTRIBUTES:
	//

	/**
	 * Enumeration value of this parameter, returned by getConstValue().
	 */
	public final int constEnumVal;

	//
	// METHODS:
	//

	protected JRC_ParameterString(String name, int constEnumValue, JRC_RangeListString rl) {
		// Without a range list every value passes isValidValue; string output starts out quoted.
		super(name);

		// just store the value of the attribute...
		this.constEnumVal = constEnumValue;

		// range-list of valid values, may be null
		this.m_rangeListStr = rl;
		// output is quoted by default
		isOutputQuoted(true);
	}

	public int getConstValue() {
		return constEnumVal;
	}

	/**
	 * Returns the current value. Without a database tag the locally stored value is used.
	 * Otherwise the value is read from the database of the given context, then from the
	 * global database and finally the first start-up value is taken.
	 *
	 * @param jrc Context to be used.
	 * @return the current value or null
	 *
	 */
	public final String getCurValue(JRC_Context jrc) {
		String rs = null;

		// Parameters without a database tag keep their value only in this object. Tagged ones are
		// looked up in order: the context database, then the global database, then the first
		// start-up value.
		if (this.getPdbParamTag() == null) {
			rs = m_tmpStrValue;
		} else {
			// get Reference to initialized DB module...
			JRC_Database db = JRC_Database.getInstance(jrc);
			new JRC_Assert().assertTrue(db != null);

			rs = db.getValueAsString(jrc , this.getPdbParamTag());
			if(rs == null) {
				// retry with null jrc
				db = JRC_Database.getInstance();
				new JRC_Assert().assertTrue(db != null);
				rs = db.getValueAsString(null , this.getPdbParamTag());
				// if still null
				if(rs == null) {
					// preset if available
					rs = getFirstStartUpValue();
				}
			}
		}

		return rs;
	}

	/**
	 * Same as setCurValue(JRC_Context,String), but uses the global database instance.
	 * @see setCurValue(JRC_Context,String)
	*/
	public final boolean setCurValueGlobal(JRC_Context jrc, final String value){
		// Passing checkContext=false writes through JRC_Database.getInstance() rather than
		// jrc.getDatabase(), and also passes false on to setValueAsString. A non-null jrc is still
		// required.
		return setCurValueInternal(jrc, value, false, false);
	}

	/**
	 * Standard case -> allow only valid values
	 */
	public final boolean setCurValue(JRC_Context jrc, final String value) {
		return setCurValueInternal(jrc, value, true, false);
	}

	/**
	 * Allows writing invalid, i.e. out of range values if allowInvalidValues is set
	 */
	public final boolean setCurValue(JRC_Context jrc, final String value, final boolean allowInvalidValues){
		return setCurValueInternal(jrc, value, true, allowInvalidValues);
	}

	/**
	 * @see setCurValue/setCurValueGlobal
	*/
	private final boolean setCurValueInternal(JRC_Context jrc, final String value, final boolean checkContext, final boolean allowInvalidValues){
		// check context is mandatory
		if(jrc==null){
			// A null context is rejected even for the global variant, before any validation.
			new JRC_DevAssert().fail();
			return false;
		}

		// The value is validated before it is stored locally or written to the database. If it
		// fails, nothing changes and false is returned.
		boolean isValidValue = isValidValue(value, allowInvalidValues);

		if(!isValidValue) {
			return false;
		}

		// Untagged parameters store the value directly, so the result is always true here.
		if (this.getPdbParamTag() == null) {
			m_tmpStrValue = value;
			return true;
		} else {
			// get Reference to initialized DB module...
			JRC_Database db;
			if(!checkContext){ 
				db = JRC_Database.getInstance();
			}else{
				db = jrc.getDatabase();
			}
			if (db != null) {
				return db.setValueAsString(jrc, this, value, checkContext);
			}
		}
		// Reached only when a tagged parameter finds no database instance.
		new JRC_DevAssert().fail();
		return false;
	}

	/**
	 * Returns the range by which the values of this parameter are limited.
	 *
	 * @return the range limitation
	 */
	public JRC_RangeListString getRangeList() {
		return (m_rangeListStr);
	}

	/**
	 * @return true if quotes are to be excaped
	 */
	boolean areQuotesEscaped() {
		return m_escapeQuotes;
	}

	/**
	 * Enables or disables escaping of quotes.
	 */
	public void areQuotesEscaped(boolean enable) {
		this.m_escapeQuotes = enable;
	}

	/**
	 * @return true if slashes are to be excaped
	 */
	boolean areSlashesEscaped() {
		return m_escapeSlashes;
	}

	/**
	 * Enables or disables escaping of slashes.
	 */
	public void areSlashesEscaped(boolean enable) {
		this.m_escapeSlashes = enable;
	}

	public boolean JRC_IsParamAvail() {
		if (m_cmdLineStrValue != null) {
			return true;
		}
		return false;
	}

	public final String getCmdLineValue() {
		return m_cmdLineStrValue;
	}

	public final boolean setCmdLineValue(final String value) {
		if (isValidValue(value, false)) {
			m_cmdLineStrValue = value;
			return true;
		}
		return false;
	}

	/**
	 * The command-line value is validated again against the range list when it is copied into the
	 * current value.
	 */
	public boolean updateCurrentValue(JRC_Context jrc) {
		return setCurValue(jrc, getCmdLineValue());
	}

	//
	// PRIVATE/PROTECTED
	//
	protected String getFirstStartUpValue() {
		// Non-volatile and AT&W-stored parameters prefer the delivery value; all others prefer the
		// power-up value. If the preferred value is missing, the factory value is used, then the
		// default value, and finally null.
		final String defaultValue = getDefaultValue();
		final String factoryValue = getFactoryValue();
		final String powerupValue = getPowerupValue();
		final String deliveryValue = getDeliveryValue();
		// At least one of delivery or power-up value is expected to be defined by the subclass.
		new JRC_DevAssert().assertTrue(deliveryValue!=null||powerupValue!=null);
		if(storedByAtAndW()||storedNonVolatile()){
			if(deliveryValue!=null){
				return deliveryValue;
			}else{
				new JRC_DevAssert().fail();
				//use factory value as fallback
			}
		}else{
			if(powerupValue!=null){
				return powerupValue;
			}else{
				new JRC_DevAssert().fail();
				//use factory value as fallback
			}
		}
		if(factoryValue!=null){
			return factoryValue;
		}else if(defaultValue!=null){
			return defaultValue;
		}else{
			return null;
		}
	}

	//
	// default implementation
	//
	public boolean dependsOnAtPlusCscs(){
		// Subclasses returning true have their write value converted from a UCS2 hex string when
		// the character set is UCS2.
		return false;
	}
	public String getDefaultValue(){
		return null;
	}
	public String getFactoryValue(){
		return null;
	}
	public String getPowerupValue(){
		return null;
	}
	public String getDeliveryValue(){
		return null;
	}
	//
	// PRIVATE/PROTECTED
	//

	/**
	 * Checks if intended value can be set for this parameter.
	 * Without a range-list every value is valid.
	 */
	private boolean isValidValue(final String value, final boolean allowMismatch) {
		final JRC_RangeListString rl = m_rangeListStr;
		if (rl == null) {
			return true;
		} else {
			// allowMismatch is inverted here, so allowing invalid values passes false as the
			// second argument to isInRange.
			return rl.isInRange(value, !allowMismatch);
		}
	}

	/**
	 * The range-list contains all allowed values for this parameter in String format !!!!
	 * (e.g. (0-3), (0-10), (1,0), ...)
	 */
	private final JRC_RangeListString m_rangeListStr;

	/**
	 * Current value if the parameter is not stored in the database
	 */
	private String m_tmpStrValue = null;

	/**
	 * the string which is currently set on the command line of the AT-Command
	 */
	private String m_cmdLineStrValue = null;

	/**
	 *  DEFAULT is TRUE
	 */
	private boolean m_escapeQuotes = true;

	/**
	 *  DEFAULT is TRUE
	 */
	private boolean m_escapeSlashes = true;
}
