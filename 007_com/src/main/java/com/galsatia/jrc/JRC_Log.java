package com.galsatia.jrc;

import com.galsatia.jat.JRC_NativeFactory;

/**
 * This class is used for convenient logging and hides the underlying methods
 * used for logging.<br>
 * Modules can requests loggers to a particular zone. With this loggers it's
 * possible to write log messages with the four logged levels.<br>
 * Those are:<br>
 * -DEBUG
 * -INFO
 * -WARNING
 * -ERROR<br>
 * Furthermore loggers are associated with a component, besides a zone. This could
 * be seen as the whole applications, that all developers use to adopt logging
 * calls. You do not need to bother about the component, since a component is
 * implicitely associated if you use the method {@link JRC_Log#getLogger(String)}
 */
public class JRC_Log
	{
	/**
	 * Debug level: Disabling debug output
	 */
	public static final int DISABLED = 0;
	/**
	 * Debug level: Error
	 */	
	public static final int ERROR = 1;
	/**
	 * Debug level: Warning
	 */
	public static final int WARNING = 2;
	/**
	 * Debug level: Info
	 */
	public static final int INFO = 3;
	/**
	 * Debug level: Debug
	 */
	public static final int DEBUG = 4;
	
	/** Current log level for this object. */
	private int m_level = DEBUG;
	
	/**
	 * Returns the single instance of the JRC_Log
	 * 
	 * @param component Component name for log messages
	 * @return instance of JRC_Log
	 */
	public static JRC_Log getLogger( String component )
		{
		// Only a NullPointerException is caught here, and it is rethrown unchanged after its trace
		// is printed, so callers still see the failure.
		try
			{
			// Every call with the same component name returns the same shared instance, because
			// the manager caches loggers by name.
			return JRC_LogManager.getInstance().getLogger( component );
			}
		catch ( NullPointerException e )
			{
			// Print the trace before passing the exception on
			e.printStackTrace();
			// The exception is rethrown, so getLogger never returns null to the caller.
			throw e;
			}
		}
	
	/**
	 * Sets the log level for a particular JRC_Log
	 * 
	 * @param context context
	 * @param component component for this log
	 * @param iLevel level for logging
	 * @throws IllegalAccessException changing the log configuration is not allowed
	 */
	public static void setLogLevel( 
		JRC_Context context, String component, int iLevel )
		throws IllegalAccessException
		{
		JRC_LogManager.getInstance().setLogLevel( context, component, iLevel );
		}

	/**
	 * Retrieve the log zones
	 * 
	 * @return the names of all known log zones
	 * 
	 */
	public static String[] getLogZones()
		{
		return JRC_LogManager.getInstance().getLogZones();
		}

	/**
	 * Retrieve the log level for a particular log zone
	 * @param zone log zone
	 * @return log level for the zone
	 * 
	 */
	public static int getLogLevel( String zone )
		{
		return JRC_LogManager.getInstance().getLogLevel( zone );
		}
	
	/**
	 * Logs a debug message
	 * 
	 * @param strDebug String to be printed
	 */
	public void debug( String strDebug )
		{
		// The id prefix is added only when a native factory instance exists; otherwise the message
		// is passed on unprefixed.
		if ( JRC_NativeFactory.getInstance() != null)
			{
			// A debug message gets the form "[JRC:<id>]text". Warning and error messages never
			// receive this prefix.
			strDebug = "[JRC:" + JRC_NativeFactory.getInstance().getJatId()+ "]" + strDebug;
			}

		// The level filter is applied in the manager, so the prefix is built even when the message
		// is later dropped.
		JRC_LogManager.getInstance().debug( this, strDebug );
		}

	/**
	 * Logs an info message
	 * 
	 * @param strInfo String to be printed
	 */
	public void info( String strInfo )
		{
		if ( JRC_NativeFactory.getInstance() != null)
			{
			strInfo = "[JRC:" + JRC_NativeFactory.getInstance().getJatId()+ "]" + strInfo;
			}
		JRC_LogManager.getInstance().info( this, strInfo );
		}

	/**
	 * Logs a warning message
	 * 
	 * @param strWarning String to be printed
	 */
	public void warning( String strWarning )
		{
		// Unlike debug and info, no "[JRC:...]" prefix is added here.
		JRC_LogManager.getInstance().warning( this, strWarning );
		}

	/**
	 * Logs an error message
	 * 
	 * @param strError String to be printed
	 */
	public void error( String strError )
		{
		JRC_LogManager.getInstance().error( this, strError );
		}

	/**
	 * Logs a debug message
	 * 
	 * @param strStackTrace Exception stack trace
	 * @param strZone zone
	 * @param strDebug String to be printed
	 */
	public void debug( String strStackTrace, String strZone, String strDebug )
		{
		JRC_LogManager.getInstance().debug( this, strStackTrace, strZone, strDebug );
		}

	/**
	 * Logs an info message
	 * 
	 * @param strStackTrace Exception stack trace
	 * @param strZone zone
	 * @param strInfo String to be printed
	 */
	public void info( String strStackTrace, String strZone, String strInfo )
		{
		JRC_LogManager.getInstance().info( this, strStackTrace, strZone, strInfo );
		}

	/**
	 * Logs a warning message
	 * 
	 * @param strStackTrace Exception stack trace
	 * @param strZone zone
	 * @param strWarning String to be printed
	 */
	public void warning( String strStackTrace, String strZone, String strWarning )
		{
		JRC_LogManager.getInstance().warning( this, strStackTrace, strZone, strWarning );
		}

	/**
	 * Logs an error message
	 * 
	 * @param strStackTrace Exception stack trace
	 * @param strZone zone
	 * @param strError String to be printed
	 */
	public void error( String strStackTrace, String strZone, String strError )
		{
		JRC_LogManager.getInstance().error( this, strStackTrace, strZone, strError );
		}

	/**
	 * Set the log level for a certain zone
	 * @param level level number
	 */
	synchronized void setLevel( int level )
		{
		// Only the five level constants, 0 to 4, are accepted. Any other value throws and leaves
		// m_level unchanged.
		switch( level )
			{
			case ERROR:
			case WARNING:
			case INFO:
			case DEBUG:
			case DISABLED:
				break;
			default:
				throw new IllegalArgumentException( "unknown logging level" );
			}
		// Filtering keeps a message only when its level is at or below m_level. DISABLED (0) drops
		// every level, including ERROR (1).
		m_level = level;
		}
	
	/**
	 * Retrieve level for a particular zone.
	 */
	synchronized int getLevel()
		{
		return m_level;
		}
	}
