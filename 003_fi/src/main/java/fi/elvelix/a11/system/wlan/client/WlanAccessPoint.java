package fi.elvelix.a11.system.wlan.client;

/**
 * Represents an access point to which the application can connect using the
 * WLAN module. An access point consists of a name by which users can identify
 * the access point and a password.
 */
public class WlanAccessPoint {

	/**
	 * The default number of times in total to try to connect to the device
	 * before it is disabled for future connection attempts.
	 */
	public static final int DEFAULT_CONNECTION_ATTEMPT_LIMIT = 4;
    
	/**
	 * The common setting which applies to all WLAN access points used by the
	 * current application. The value of this setting is the number of times
	 * in total to try to connect to the device before it is disabled for
	 * future connection attempts. The value can be set with the
	 * <code>setCommonConnectionAttemptLimit</code> method.
	 */
	private static int m_connectionAttemptLimit = DEFAULT_CONNECTION_ATTEMPT_LIMIT;
	/** The name of the WLAN access point. */
	private String m_name;
	/** The password to be used when connecting to the WLAN access point. */
	private String m_pwd;
	/** Flag informing whether have we already failed to connect to this access point
	 * more times than what the connection attempt limit (i.e. the maximum number of
	 * connection attempts) is set. */
	private boolean m_enabled = true;
	/** The number of times we have already tried to connect to this access point
	 * but haven't been able to connect successfully. Is equal to or less than the
	 * connection attempt limit. When we haven't tried to connect to this access
	 * point yet the number is set to zero. */
	private int m_failedConnectionAttempts = 0;

	/*
	 * IP configuration
	 */
	// TODO: check the datatypes. Currently just strings
	
	private String m_defaultGateway;
	/**
	 * These are stored as given and not checked for format.
	 */
	private String m_subnetMask;
	private String m_ipAddress;


	/**
	 * Creates a new <code>WlanAccessPoint</code> instance with the given name
	 * and password.
	 * @param name The name of the wlan access point.
	 * @param pwd The password to be used when connecting to the wlan access
	 * point.
	 */
	public WlanAccessPoint(String name, String pwd) {
		m_name = name;
		m_pwd = pwd;
	}

	/**
	 * Gets the name of the wlan access point.
	 * @return The name of the wlan access point.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Sets the name of the wlan access point.
	 * @param name The new name to be set for the wlan access point.
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Gets the password to be used when connecting to the wlan access point.
	 * @return The password to be used when connecting to the wlan access point.
	 */
	public String getPwd() {
		return m_pwd;
	}

	/**
	 * Sets the password to be used when connecting to the wlan access point.
	 * @param pwd The new password to be set for connecting to the wlan access
	 * point.
	 */
	public void setPwd(String pwd) {
		m_pwd = pwd;
	}

	/**
	 * Gets a string presentation of this wlan access point. The presentation
	 * is the same as the name of the wlan access point, therefore this function
	 * can be thought of as an alias to the <code>getName</code> method.
	 */
	public String toString() {
		return m_name;
	}

	/**
	 * Sets whether this access point is enabled or disabled.
	 * @param enabled True if the access point is to be enabled, false if it is
	 * to be disabled.
	 */
	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}

	/**
	 * Tells whether this access point is enabled or disabled.
	 * @return True if this access point is enabled, false if it is disabled.
	 */
	public boolean isEnabled() {
		return m_enabled;
	}

	/**
	 * Gets the number of times the application has tried to connect to this
	 * wlan access point and failed from doing so.
	 * @return The number of times the application has tried to connect to
	 * this wlan access point and failed from doing so.
	 */
	public int getFailedConnectionAttempts() {
		return m_failedConnectionAttempts;
	}

	/**
	 * Handles the event of a failed connection attempt. The failure event
	 * triggers a process which counts the number of failed connection attempts
	 * and which also disables the access point to which this access point
	 * object refers if the limit set for failed connection attempts is
	 * exceeded.
	 */
	public void handleFailedConnectionAttempt() {
		// The counter is never raised past the limit, so disabling happens on the first failure
		// reported after the counter has reached it.
		if (m_failedConnectionAttempts >= m_connectionAttemptLimit) {
			setEnabled(false);
		} else {
			// The counter stops at the limit; the failure after that disables the access point.
			// With the default limit of 4, the fifth failure disables it.
			m_failedConnectionAttempts++;
		}
	}

	/**
	 * Resets the number of failed connection attempts counter to zero and
	 * sets the enabledness of this access point back to true, i.e. enabled.
	 */
	public void resetFailedConnectionAttempts() {
		// Clearing the counter alone would leave a disabled access point disabled, so both steps
		// are needed together.
		m_failedConnectionAttempts = 0;
		setEnabled(true); // resetting isn't enough, must enable the access point manually
	}

	/**
	 * Sets the common connection attempt limit for all wlan access points.
	 * The common setting is the number of times in total to try to connect
	 * to the device before it is disabled for future connection attempts.
	 * @param limit The new connection attempt limit to be set as the common
	 * setting.
	 */
	public static void setCommonConnectionAttemptLimit(int limit) {
		// This is static, so it changes the limit for every access point, including ones already
		// counting failures. A limit of zero disables an access point on its first failure.
		WlanAccessPoint.m_connectionAttemptLimit = limit;
	}

	/**
	 * Sets the IP address of this wlan access point.
	 * @param ipAddress The IP address of this wlan access point.
	 */
	public void setIpAddress(String ipAddress) {
		m_ipAddress = ipAddress;
	}

	/**
	 * Sets the subnet mask of this wlan access point.
	 * @param subnetMask The subnet mask of this wlan access point.
	 */
	public void setSubnetMask(String subnetMask) {
		m_subnetMask = subnetMask;
	}

	/**
	 * Sets the IP address of default gateway of this wlan access point.
	 * @param defaultGateway The IP address of the default gateway of this wlan
	 * access point.
	 */
	public void setDefaultGateway(String defaultGateway) {
		m_defaultGateway = defaultGateway;
	}

	/**
	 * Gets the IP address of this wlan access point.
	 * @return The IP address of this wlan access point, or <code>null</code>
	 * if it has not been set.
	 */
	public String getIpAddress() {
		return m_ipAddress;
	}

	/**
	 * Gets the subnet mask of this wlan access point.
	 * @return The subnet mask of this wlan access point, or <code>null</code>
	 * if it has not been set.
	 */
	public String getSubnetMask() {
		return m_subnetMask;
	}

	/**
	 * Gets the IP address of the default gateway of this wlan access point.
	 * @return The IP address of the default gateway of this wlan access point,
	 * or <code>null</code> if it has not been set.
	 */
	public String getDefaultGateway() {
		return m_defaultGateway;
	}

}
