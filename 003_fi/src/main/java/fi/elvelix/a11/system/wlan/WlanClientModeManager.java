/*
 * Manages the module's client-mode link to one WLAN access point at a time. Connecting goes
 * through connectToAllowedAccessPoint, which matches a scan against the list from
 * setAllowedAccessPoints, or directly through connectToAccessPoint; both record the current access
 * point and a WlanAccessPointConnection and may start an AccessPointMonitor thread that polls link
 * status every 5 s. Loss of the link is detected by that monitor, by disassociation URCs from the
 * module manager, or by application events 59 and 60, and each path tears the connection down
 * under DISCONNECT_LOCK. m_connected is the shared state these threads read and change while
 * holding that lock.
 */
package fi.elvelix.a11.system.wlan;

import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a11.system.wlan.client.WlanAccessPoint;
import fi.elvelix.a11.system.wlan.client.WlanAccessPointConnection;

import java.io.IOException;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * WLAN Client mode manager
 */
public class WlanClientModeManager implements IWlanClientModeManager, IWlanUrcListener, IEventListener
{
    /**
     * Caller's Vector of WlanAccessPoint, stored by reference in setAllowedAccessPoints and read
     * here under ACCEPTED_APS_LOCK; it may be null.
     */
    Vector m_acceptedAccessPoints;
    /**
     * Both locks are static and so shared by all instances; DISCONNECT_LOCK serialises connect,
     * disconnect and every change of m_connected in this class.
     */
    private static final Object ACCEPTED_APS_LOCK = new Object();
    private static final Object DISCONNECT_LOCK = new Object();
    volatile boolean m_connected = false;
    private String m_gateway;
    /**
     * Volatile so getCurrentAp can read it without taking a lock.
     */
    private volatile WlanAccessPoint m_currentAp;
    private IEventDispatcher m_eventDispather;
    private WlanModuleManager m_moduleManager;
    private WlanAccessPointConnection m_currentAccessPointConnection;
    /**
     * Current monitor thread, replaced when the previous one has stopped; guarded by the
     * AccessPointMonitor class lock.
     */
    private AccessPointMonitor m_accessPointMonitor;
    /**
     * Substrings whose presence anywhere in a URC marks the access point as lost.
     */
    private static final String URC_DISASSOCIATION_EVENT = "Disassociation Event";
    private static final String URC_DISASSOCIATED = "DISASSOCIATED";
    private IWlanHttpServer m_httpServer;
    private Log m_log;
    
    WlanClientModeManager( IWlanModuleManager moduleManager, IEventDispatcher eventDispatcher, Log log )
    {
        // The cast requires the concrete WlanModuleManager; any other IWlanModuleManager fails
        // here with ClassCastException.
        this.m_moduleManager = ( WlanModuleManager )moduleManager;
        this.m_moduleManager.addWlanUrcListener( this );
        this.m_eventDispather = eventDispatcher;
        this.m_eventDispather.addEventListener( "WlanClientModeManager", this );
        this.m_log = log;
    }

    public void release()
    {
        disconnect();
    }

    /**
     * Set the list of allowed WLAN access points with passwords. 
     * 
     * @param accessPoints
     */
    public void setAllowedAccessPoints( Vector accessPoints )
    {
        synchronized( ACCEPTED_APS_LOCK )
        {
            // The Vector is not copied, so later changes by the caller are seen by the next scan
            // match; null empties the list and makes connectToAllowedAccessPoint return null.
            this.m_acceptedAccessPoints = accessPoints;
            if( this.m_acceptedAccessPoints != null )
            {
                for( int i = 0; i < this.m_acceptedAccessPoints.size(); i++ )
                {
                    m_log.trace( "Added allowed AP: " + 
                                 ( (WlanAccessPoint)accessPoints.elementAt( i ) ).getName() );
                }
            }
            else
            {
                m_log.trace( "[WLAN] Warning, configured no accepted access points!" );
            }
        }
    }

    /**
     * Looks for an enabled accepted access point among the available ones and connects to it.
     * 
     * @param start
     *            will start access point monitoring after connection
     * @param minRssi
     *            minimum RSSI of the access point, zero accepts any level
     * @return WLAN connection if connect succesful, null otherwise
     */
    public synchronized WlanAccessPointConnection connectToAllowedAccessPoint( boolean start, int minRssi )
            throws IOException
    {
        // This method locks the instance, not DISCONNECT_LOCK; connectToAccessPoint checks the
        // state again under DISCONNECT_LOCK.
        if( connected() )
        {
            throw new IOException( "Already connected, disconnect first!" );
        }

        // Only logs; a positive minRssi is still applied, so no access point with a negative RSSI
        // passes.
        if( minRssi > 0 )
        {
            m_log.warn( "Given minimum RSSI value is positive! RSSI is always zero or negative." );
        }
        
        WlanAccessPoint accessPointToConnect = null;
        // First get list of available APs
        Vector availableAps = scanAccessPoints();
        if( availableAps != null )
        {
            m_log.debug( "[WLAN] Number of available APs: " + availableAps.size() );
            // The break below leaves only the inner loop, so every later scan entry that matches
            // overwrites accessPointToConnect and the last match in scan order is used.
            for( int i = 0; i < availableAps.size(); i++ ) 
            {
                m_log.debug( "[WLAN] AP " + (i+1) + " name: " + ( (String[])availableAps.elementAt( i ) )[0] + ", RSSI: " + ( (String[])availableAps.elementAt( i ) )[1] );
                // Go through available APs and check if there's a match
                synchronized( ACCEPTED_APS_LOCK )
                {
                    if( m_acceptedAccessPoints != null )
                    {
                        for( int j = 0; j < m_acceptedAccessPoints.size(); j++ ) 
                        {
                            // Example: with minRssi -70 an entry with RSSI "-65" qualifies and
                            // "-80" does not; RSSI text that is not a number throws
                            // NumberFormatException out of this method.
                            if( ( (String[])availableAps.elementAt( i ) )[0].equals(
                                    ( (WlanAccessPoint)m_acceptedAccessPoints.elementAt( j ) ).getName() )
                                    && ( (WlanAccessPoint)m_acceptedAccessPoints.elementAt( j ) ).isEnabled()
                                    && ( minRssi == 0 || Integer.parseInt( ( (String[])availableAps.elementAt( i ) )[1] ) >= minRssi ) )
                            {
                                // It's allowed and enabled, use it.
                                accessPointToConnect = (WlanAccessPoint)m_acceptedAccessPoints.elementAt( j );
                                break;
                            }
                        }
                    }
                    else
                    {
                        m_log.debug( "No access points in the allowed list." );
                    }
                }
            }
        }
        else
        {
            m_log.error( "[WLAN] ERROR: No response for available AP query!" );
        }

        if( accessPointToConnect != null )
        {
            // Do not connect immediately
            try { Thread.sleep( 1000 ); } catch( InterruptedException e ) { e.printStackTrace(); }
            // Connects after a 1 s pause; an interrupt during the pause is printed and the connect
            // still goes ahead.
            return connectToAccessPoint( accessPointToConnect, start );
        }
        else
        {
            // Null means no accepted, enabled access point with enough signal was seen, or the
            // scan returned nothing.
            return null;
        }
    }

    /**
     * Connect to an access point.
     * 
     * @param accessPoint
     * @param start
     *            will start access point monitoring after connection
     * @return WLAN connection if connect succesful
     */
    public WlanAccessPointConnection connectToAccessPoint( WlanAccessPoint accessPoint, boolean start )
            throws IOException
    {
        synchronized( DISCONNECT_LOCK )
        {
            if( m_connected )
            {
                throw new IOException( "Already connected, disconnect first!" );
            }
            
            // If the module connect throws, nothing below runs and the manager stays disconnected.
            m_moduleManager.connectToAccesspoint( accessPoint );
            m_currentAp = accessPoint;
            m_connected = true;
            
            // A successful connect clears the failed-attempt counters of every accepted access
            // point, not only the one connected.
            resetAllAccessPointFailCounters();
            m_currentAccessPointConnection = new WlanAccessPointConnection( accessPoint, m_moduleManager );
            
            // Event 55 is dispatched only after the state above is set, while DISCONNECT_LOCK is
            // still held.
            m_eventDispather.dispatchEvent( new SimpleEvent( 55 ) );
            
            if( start )
            {
                startMonitoringAccessPointConnection();
            }
            
            return m_currentAccessPointConnection;
        }
    }

    private void resetAllAccessPointFailCounters()
    {
        synchronized( ACCEPTED_APS_LOCK )
        {
            if( m_acceptedAccessPoints != null )
            {
                for( int j = 0; j < m_acceptedAccessPoints.size(); j++ ) 
                {
                    ( (WlanAccessPoint)m_acceptedAccessPoints.elementAt( j ) ).resetFailedConnectionAttempts();
                }
            }
        }
    }

    public Vector scanAccessPoints() throws IOException
    {
        return m_moduleManager.scanAccessPoints();
    }

    public boolean connected()
    {
        boolean connected = false;
        synchronized( DISCONNECT_LOCK )
        {
            // Reading under the lock makes a caller wait for any connect or disconnect in progress
            // to finish.
            connected = m_connected;
        }
        return connected;
    }

    /**
     * Get gateway IP address 
     * @return
     */
    public String getGateway()
    {
        return m_gateway;
    }

    /* Monitors the WLAN status to check that it's connected */
    private static class AccessPointMonitor extends Thread
    {
        /**
         * Volatile because stopMonitoring runs on another thread than the loop that reads it.
         */
        volatile boolean m_running;
        private final WlanClientModeManager owner;

        private AccessPointMonitor( WlanClientModeManager ap )
        {
            this.owner = ap;
            m_running = true;
        }
        
        public void stopMonitoring()
        {
            m_running = false;
        }
        
        public void run()
        {
            while( m_running )
            {
                try
                {
                    // The status query runs outside the lock; its result is applied under
                    // DISCONNECT_LOCK so it cannot interleave with disconnect or a URC teardown.
                    boolean connected = this.owner.m_moduleManager.getAccessPointConnectionStatus();
                    // Check if disconnect command may be ongoing?
                    synchronized( WlanClientModeManager.DISCONNECT_LOCK )
                    {
                        // A lost link is reported with event 57 only when the manager still
                        // believes it is connected, so a disconnect already done elsewhere is not
                        // reported twice.
                        if( !connected && this.owner.m_connected )
                        {
                            // Not connected and we should be, disconnected so that WlanClientModeManager can detect it too
                            this.owner.m_log.warn( "[WLAN] WLAN access point lost!" );
                            this.owner.disconnectAccessPointConnection();
                            this.owner.m_eventDispather.dispatchEvent( new SimpleEvent( 57 ) );
                            this.owner.m_connected = false;
                        }
                        else if( connected )
                        {
                            // A positive status sets the flag again whenever it is false.
                            this.owner.m_connected = true;
                        }
                    }
                }
                catch( IOException ex )
                {
                    // A failed status query is printed and the loop retries after the usual pause.
                    ex.printStackTrace();
                }
                // Skips the sleep when the flag was cleared during the status query.
                if( m_running )
                {
                    try
                    {
                        Thread.sleep( 5000 );
                    }
                    catch( InterruptedException ex )
                    {
                        this.owner.m_log.trace( "AccessPointMonitor interrupted!" );
                        m_running = false;
                    }
                }
            }
        }
    }
    
    /**
     * Start monitoring access point connection. When the connection
     * drops, an access point lost event is dispatched.
     */
    public void startMonitoringAccessPointConnection()
    {
        // The lock is the AccessPointMonitor Class object, looked up by name once and cached in
        // the static accessPointMonitorClass, so starting and stopping monitoring are serialised
        // across all instances.
        synchronized( ( accessPointMonitorClass == null ?
                        ( accessPointMonitorClass = loadClass("fi.elvelix.a11.system.wlan.WlanClientModeManager$AccessPointMonitor") ) :
                        accessPointMonitorClass ) )
        {
            // A Thread can be started only once, so a monitor whose flag was cleared is replaced
            // by a new one instead of being restarted.
            if( m_accessPointMonitor == null || !m_accessPointMonitor.m_running )
            {                
                m_accessPointMonitor = new AccessPointMonitor( this );
            }
            // The monitor thread is started only if it is not already running.
            if( !m_accessPointMonitor.isAlive() )
            {
                m_accessPointMonitor.start();
            }
        }
    }

    /** Stops access point monitoring, allows consecutive disconnection
     *  from the access point.
     */
    public void stopMonitoringAccessPointConnection()
    {
        synchronized( ( accessPointMonitorClass == null ?
                        ( accessPointMonitorClass = loadClass("fi.elvelix.a11.system.wlan.WlanClientModeManager$AccessPointMonitor") ) :
                        accessPointMonitorClass ) )
        {
            if( m_accessPointMonitor != null )
            {
                // Clearing the flag and joining blocks the caller until the monitor's current
                // pass, including its 5 s sleep, ends.
                m_accessPointMonitor.stopMonitoring();
                try 
                {
                    m_accessPointMonitor.join();
                } 
                catch( InterruptedException e ) 
                {
                    e.printStackTrace();
                }
                // Dropped so the next start creates a fresh thread.
                m_accessPointMonitor = null;
            }
        }
    }

    /**
     * Disconnects from an access point
     */
    public void disconnect()
    {
        // Tears down in a fixed order: HTTP server, event 56, the access point connection, the
        // monitor, then the state; a failure stopping the server or the connection is printed and
        // the remaining steps still run.
        synchronized( DISCONNECT_LOCK )
        {
            Exception exception = null;
            m_log.trace( "WlanClientModeManager disconnect" );
            try
            {
                m_log.trace( "WlanClientModeManager stopping http server" );
                if( m_httpServer != null )
                {
                    m_httpServer.stopServer();
                }
                m_log.trace( "WlanClientModeManager stopping http server done" );
                
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
            if( m_connected )
            {
                // Event 56 is only sent when a connection existed, so calling disconnect while
                // disconnected sends no event.
                m_eventDispather.dispatchEvent( new SimpleEvent( 56 ) );
            }
            try
            {                 
                disconnectAccessPointConnection();
            }
            catch( Exception e )
            {
                exception = e;
                e.printStackTrace();
            }
            stopMonitoringAccessPointConnection();
            m_currentAp = null;
            m_connected = false;
            if( exception == null )
            {
                m_log.trace( "WlanClientModeManager disconnect done" );
            }
            else
            {
                // Only a failure from disconnecting the access point connection is reported here.
                m_log.error( "[WLAN] WlanClientModeManager Disconnecting failed: " + exception );
            }
        }
    }

    /**
     * If the disconnect throws, the reference is not cleared, so the connection object is kept.
     */
    private void disconnectAccessPointConnection() throws IOException
    {
        m_log.trace( "WlanClientModeManager disconnectAccessPointConnection" );
        if( m_currentAccessPointConnection != null )
        {
            m_currentAccessPointConnection.disconnect();
            m_currentAccessPointConnection = null;
        }
    }

    public WlanAccessPoint getCurrentAp()
    {
        return m_currentAp;
    }

    /**
     * URC handling for Wlan connection events.
     * 
     * @param responseFromModule
     * @return true if the event was handled
     */
    public boolean handleWlanUrc( String responseFromModule )
    {
        // Either substring counts; the method reports the URC as handled even when the manager is
        // already disconnected.
        if( responseFromModule != null &&
            ( responseFromModule.indexOf( URC_DISASSOCIATION_EVENT ) >= 0 ||
              responseFromModule.indexOf( URC_DISASSOCIATED ) >= 0 ) )
        {
            m_log.warn( "[WLAN] URC: WLAN access point lost!" );
            try
            {
                synchronized( DISCONNECT_LOCK )
                {  
                    if( m_connected )
                    {
                        // Cleared before teardown so later checks of m_connected see the loss at
                        // once.
                        m_connected = false;
                        try 
                        {
                            disconnectAccessPointConnection(); 
                        }
                        catch( Exception ex ) 
                        {
                            ex.printStackTrace();
                        }    
                        stopMonitoringAccessPointConnection();
                        
                        if( m_httpServer != null )
                        {
                            m_httpServer.stopServer();
                        }
                        // Event 57 is the same one the monitor sends for a lost link.
                        m_eventDispather.dispatchEvent( new SimpleEvent( 57 ) );
                    }
                }
            }
            catch( Exception ex )
            {
                // Failures from stopping the server are printed here; the URC still counts as
                // handled.
                ex.printStackTrace();
            }
            
            return true;
        }
        return false;
    }

    /**
     * Handle application events.
     * 
     * @see fi.elvelix.a1.system.event.IEventListener#handleEvent(fi.elvelix.a1.system.event.IEvent)
     */
    public void handleEvent( IEvent event )
    {
        switch( event.getEventType() )
        {
            // Events 59 and 60 run the URC teardown without dispatching any event; only
            // IOException from the disconnect is caught, so exceptions from stopping the server
            // reach the caller.
            case 59:
            case 60:
                synchronized( DISCONNECT_LOCK )
                {  
                    if( m_connected )
                    {
                        m_connected = false;
                        try 
                        {
                            disconnectAccessPointConnection(); 
                        }
                        catch( IOException ex ) 
                        {
                            ex.printStackTrace();
                        }    
                        stopMonitoringAccessPointConnection();
                        
                        if( m_httpServer != null )
                        {
                            m_httpServer.stopServer();
                        }
                    }
                }
            break;
        }
    }

    /**
     * Returns RSSI value when connected to an access point. The value is negative,
     * zero is the strongest signal.
     * 
     * @return RSSI value
     * @throws IOException 
     */
    public int getAccessPointRssi() throws IOException
    {
        return m_moduleManager.getAccessPointRssi();
    }

    void setHttpServer( IWlanHttpServer wlanHttpServer )
    {
        // The server set here is stopped by disconnect, by a disassociation URC and by events 59
        // and 60; null skips that step.
        m_httpServer = wlanHttpServer;
    }

    public WlanAccessPointConnection getAccessPointConnection()
    {
        // Null before the first connect and after a teardown whose disconnect succeeded.
        return m_currentAccessPointConnection;
    }
    
    /**
     * Cached by the first start or stop of monitoring.
     */
    static Class accessPointMonitorClass;
    
    static Class loadClass(String className) 
    {
        try 
        {
            // A missing class is turned into NoClassDefFoundError, an unchecked error, so the
            // monitoring methods need no checked-exception handling.
            return Class.forName(className);
        } 
        catch (ClassNotFoundException e) 
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
