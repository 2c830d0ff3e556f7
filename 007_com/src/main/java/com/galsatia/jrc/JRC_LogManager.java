package com.galsatia.jrc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class JRC_LogManager
	{
	/**
	 * Log output method: when <b>nLogOutputMethod</b> is set to this value the
	 * JRC_Factory::logToJavaDebugChannel() method is used.
	 */
  private final int LOG_METHOD_JRCLOGGER = 0x00;
  /**
   * Log output method: when <b>nLogOutputMethod</b> is set to this value
   * System.out.println() is used.
   */
  private final int LOG_METHOD_STDOUT = 0x01;
  /** Log output method: the Java debug channel. */
  private final int LOG_METHOD_JAVADBG = 0x02;

  /** Currently selected log output method. */
  private int nLogOutputMethod = LOG_METHOD_JRCLOGGER;

  /** Map from component names to JRC_Log instances. */
	private Hashtable m_zoneLogger;
	/** Map from component names to their log levels */
	private Hashtable m_zoneConfig;

	/** Singleton */
	private static final JRC_LogManager m_singleton = new JRC_LogManager();

	/** 
	 * Retrieve (create if needed) a logger for a particlar component
	 * 
	 * @param strComponent Name of the component 
	 * @return Object for logging
	 **/
	public synchronized JRC_Log getLogger( String strComponent )
		{
		JRC_Log log;
		// The check and the insert both run under the manager lock, so two threads cannot create
		// two loggers for one name.
		if ( m_zoneLogger.containsKey( strComponent ) )
			{
			log = (JRC_Log) m_zoneLogger.get( strComponent );
			}
		else
			{
			log = new JRC_Log();
			// updateLogLevel looks the logger up in m_zoneLogger, and the new logger is not stored
			// until the put below, so this call changes no level. The new logger keeps DEBUG until
			// updateLogLevels runs.
			updateLogLevel( strComponent );
			m_zoneLogger.put( strComponent, log );
			}
		new JRC_Assert().assertNotNull( log );
		return log;
		}

	/** 
	 * Set/change the configured log level for a certain zone.
	 * 
	 * @param strZone component name 
	 * @param iLevel Logging level for the zone
	 * 
	 */
	private void setZoneLevel( String strZone, int iLevel )
		{
		Integer level = new Integer( iLevel );
		m_zoneConfig.put( strZone, level );
		}

	/** 
	 * Private constructor 
	 */
	private JRC_LogManager()
		{
		// Hashtable rejects null keys and values, so a null component or zone name makes the
		// lookups and puts throw NullPointerException.
		m_zoneLogger = new Hashtable();
		m_zoneConfig = new Hashtable();
		
		nLogOutputMethod = LOG_METHOD_JRCLOGGER;
		}

	/**
	 * Singleton instance
	 * @return Singleton instance
	 */
	public static JRC_LogManager getInstance()
		{
		return m_singleton;
		}
	
	/** 
	 * Update the log level for a log object
	 * @param strZone zone name 
	 */
	private void updateLogLevel( String strZone )
		{
		// Zones with no configured level keep their current logger level.
		if ( m_zoneConfig.containsKey( strZone ) )
			{
			Integer level = (Integer) m_zoneConfig.get( strZone );
			
			JRC_Log log = (JRC_Log)m_zoneLogger.get( strZone );
			if( log != null ) // We found a real log object, so set the right level
				{
				log.setLevel( level.intValue() );
				}
			}
		}

	/**
	 * Update all known oglevels
	 */
	private void updateLogLevels()
		{
		// Only zones that already have a logger are updated. A configured level with no logger
		// waits until that logger is created and the levels are refreshed again.
		Enumeration enumLoglevels = m_zoneLogger.keys();
		while( enumLoglevels.hasMoreElements() )
			{
			updateLogLevel( (String)enumLoglevels.nextElement() );
			}
		}

	/**
	 * Sets the log level associated with a JRC_Log
	 * @param context context of the current AT command
	 * @param strComponent zone identifier
	 * @param iLevel level for logging
	 * @throws IllegalAccessException changing the log configuration is not allowed
	 */
	public synchronized void setLogLevel( 
		JRC_Context context, String strComponent, int iLevel )
		throws IllegalAccessException
		{
		try
			{
			// Changes are allowed only while the current AT command is "^SOS". A null context or
			// command throws NullPointerException, which is not converted here.
			if( !context.getCurrentAtCmd().getName().equals( "^SOS" ) )
				{
				throw new IllegalAccessException( "changing log configuration is not allowed" );
				}
			}
		catch( ClassCastException caughtExc )
			{
			// A ClassCastException raised during the command lookup is reported as the same access
			// denial.
			throw new IllegalAccessException( "changing log configuration is not allowed" );
			}
		// This ensures a logger exists and applies the new level to it. setZoneLevel does not
		// validate iLevel, so an unknown value throws IllegalArgumentException from
		// JRC_Log.setLevel here, before it is stored in m_zoneConfig.
		getLogger( strComponent ).setLevel( iLevel ); // get the JRC_Log (creates it if needed)
		// The level is stored in m_zoneConfig, so getLogLevel returns it for this zone.
		setZoneLevel( strComponent, iLevel );
		updateLogLevels();
		}

	/**
	 * Retrieves a list of all zones known to the component manager.
	 * 
	 * @return strings with the zone
	 */
	public synchronized String[] getLogZones()
		{
		// The result merges configured zones and zones that have loggers, without duplicates.
		// Configured zones are listed first; the order within each group follows the hashtable
		// enumeration.
		Vector zones = new Vector();
		
		Enumeration enumZone;
		
		for ( enumZone = m_zoneConfig.keys(); enumZone.hasMoreElements(); )
			{
			String strZone = (String) enumZone.nextElement();
			if ( !zones.contains( strZone ) )
				{
				zones.addElement( strZone );
				}
			}

		for ( enumZone = m_zoneLogger.keys(); enumZone.hasMoreElements(); )
			{
			String strZone = (String) enumZone.nextElement();
			if ( !zones.contains( strZone ) )
				{
				zones.addElement( strZone );
				}
			}

		String result[] = new String[zones.size()];
		zones.copyInto( result );
		return result;
		}

	/**
	 * Retrieves the log level associated with a certain zone.
	 * 
	 * @return log level of the zone
	 * @param zoneId zone name
	 */
	public synchronized int getLogLevel( String zoneId )
		{
		if(zoneId == null)
			{
			throw new IllegalArgumentException("zone not found");			
			}
		
		JRC_Log log; 
		
		// A configured level takes priority over the level held by the logger object.
		Integer zoneLevel = (Integer) m_zoneConfig.get( zoneId );
		if ( zoneLevel == null )
			{
			log = (JRC_Log)m_zoneLogger.get( zoneId );
			if( log == null )
				{
				// no entry in the config table and no logger created yet
				// so grab a logger based on that name
				log = getLogger( zoneId );
				}
			return log.getLevel();
			}
		else
			{
			return zoneLevel.intValue();
			}
		}
	
	private void log(JRC_Log log, int logLevel, String strDebug)
  {
  // A message passes when its level number is at or below the logger level. For example, a logger
  // at WARNING (2) drops INFO (3) and keeps ERROR (1).
  if ( log.getLevel() < logLevel )
    return;
  
  JRC_Factory.getInstance().logToJavaDebugChannel( strDebug );
  }

  /**
	 * Logs a debug message
	 * 
	 * @param log where to log to
	 * @param strDebug String to be printed
	 */
	public synchronized void debug( JRC_Log log, String strDebug )
		{
  // Only the JRCLOGGER method applies per-logger level filtering. STDOUT and JAVADBG print every
  // message, and any other method value prints nothing.
  switch (nLogOutputMethod)
    {
    case LOG_METHOD_JRCLOGGER:
      log(log, JRC_Log.DEBUG, "[DBG] " + strDebug);
      break;
    case (LOG_METHOD_STDOUT):
      System.out.println("[DBG] " + strDebug);
      break;
          case (LOG_METHOD_JAVADBG):
      com.galsatia.debug.Debug.JRC("[DBG] " + strDebug);
      break;
    }
		}

	/**
	 * Logs an info message
	 * 
	 * @param log where to log to
	 * @param strInfo String to be printed
	 */
	public synchronized void info( JRC_Log log, String strInfo )
		{
    switch (nLogOutputMethod)
      {
      case LOG_METHOD_JRCLOGGER:
        log(log, JRC_Log.INFO, "[INF] " + strInfo);
        break;
      case (LOG_METHOD_STDOUT):
        System.out.println("[INF] " + strInfo);
        break;
            case (LOG_METHOD_JAVADBG):
        com.galsatia.debug.Debug.JRC("[INF] " + strInfo);
        break;
      }
		}

	/**
	 * Logs a warning message
	 * 
	 * @param log where to log to
	 * @param strWarning String to be printed
	 */
	public synchronized void warning( JRC_Log log, String strWarning )
		{
    switch (nLogOutputMethod)
      {
      case LOG_METHOD_JRCLOGGER:
        log(log, JRC_Log.WARNING, "[WRN] " + strWarning);
        break;
      case (LOG_METHOD_STDOUT):
        System.out.println("[WRN] " + strWarning);
        break;
            case (LOG_METHOD_JAVADBG):
        com.galsatia.debug.Debug.JRC("[WRN] " + strWarning);
        break;
      }
		}

	/**
	 * Logs an error message
	 * 
	 * @param log where to log to
	 * @param strError String to be printed
	 */
	public synchronized void error( JRC_Log log, String strError )
		{
    switch (nLogOutputMethod)
      {
      case LOG_METHOD_JRCLOGGER:
        log(log, JRC_Log.ERROR, "[ERR] " + strError);
        break;
      case (LOG_METHOD_STDOUT):
        System.out.println("[ERR] " + strError);
        break;
            case (LOG_METHOD_JAVADBG):
        com.galsatia.debug.Debug.JRC("[ERR] " + strError);
        break;
      }
		}

	/**
	 * Logs a debug message.
	 * 
	 * @param log where to log to
	 * @param strStackTrace Stack trace from the application
	 * @param strZone Zone information
	 * @param strDebug String to be printed
	 */
	public synchronized void debug(JRC_Log log, 
	    String strStackTrace,
	    String strZone,
	    String strDebug)
		{
		// This produces "[trace::zone] text". The message is then passed to the single-argument
		// form, which adds the "[DBG] " prefix and applies the level check.
		debug(log, "[" + strStackTrace + "::" + strZone + "] " + strDebug );
		}

	/**
	 * Logs an info message.
	 * 
	 * @param log where to log to
	 * @param strStackTrace Stack trace from the application
	 * @param strZone Zone information
	 * @param strInfo String to be printed
	 */
	public synchronized void info(JRC_Log log,
	    String strStackTrace,
	    String strZone,
	    String strInfo)
		{
		info(log,  "[" + strStackTrace + "::" + strZone + "] " + strInfo );
		}

	/**
	 * Logs a warning message.
	 * 
	 * @param log where to log to
	 * @param strStackTrace Stack trace from the application
	 * @param strZone Zone information
	 * @param strWarning String to be printed
	 */
	public synchronized void warning(JRC_Log log, 
	    String strStackTrace,
	    String strZone,
	    String strWarning)
		{
		warning(log,  "[" + strStackTrace + "::" + strZone + "] " + strWarning );
		}

	/**
	 * Logs an error message.
	 * 
	 * @param log where to log to
	 * @param strStackTrace Stack trace from the application
	 * @param strZone Zone information
	 * @param strError String to be printed
	 */
	public synchronized void error(JRC_Log log, 
	    String strStackTrace,
	    String strZone,
	    String strError)
		{
		error(log,  "[" + strStackTrace + "::" + strZone + "] " + strError );
		}
	}
