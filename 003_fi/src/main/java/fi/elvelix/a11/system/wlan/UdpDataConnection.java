/*
 * Bridges one UDP flow between a client on the WLAN side and a remote host. open builds a datagram
 * URL from the destination and the access point settings held statically in WlanIpPacketHandler,
 * opens it through the IConnector and starts a listener thread. writeToServer sends payload bytes
 * over that connection, while the listener receives replies, wraps each one in UDP and IP headers
 * built from the two endpoints, and hands it to the IWlanModuleWriter. Sends and receives refresh
 * m_lastActiveTime, which idleTimeoutPassed compares against a 2 s idle timeout, or 5 s for DNS.
 * close clears the flag that ends the listener loop and closes the connection.
 */
package fi.elvelix.a11.system.wlan;

import fi.elvelix.a1.system.utils.IConnector;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.io.UDPDatagramConnection;

class UdpDataConnection 
{
    /**
     * Destination as "host:port"; used in the datagram URL, in log text and, up to the colon, as
     * the destination IP of packets built for the module.
     */
    private String m_destinationAddressString;
    /**
     * Source as "host:port"; its part before the colon becomes the source IP of packets passed to
     * the module.
     */
    private String m_sourceAddressString;
    private UDPDatagramConnection m_connection;
    private int m_sourcePort;
    private int m_destinationPort;
    private boolean m_isOpen;
    private IConnector m_connector;
    private UDPListener m_listener;
    private IWlanModuleWriter m_ipInputStream;
    /**
     * Time in ms of the last send or receive; together with m_timeout it decides
     * idleTimeoutPassed, and the listener zeroes it after a DNS reply.
     */
    private long m_lastActiveTime;
    /**
     * Idle timeouts in milliseconds; open puts the DNS value in place of the default when isDns is
     * true.
     */
    static int IDLE_TIMEOUT_DNS_MS = 5000;
    static int IDLE_TIMEOUT_MS = 2000;
    /**
     * Zeroed by close, so with the zeroed m_lastActiveTime a closed connection always reports its
     * idle timeout as passed.
     */
    private int m_timeout = IDLE_TIMEOUT_MS;
    /**
     * Set only by open and never cleared; it makes the listener end the idle period on the first
     * reply.
     */
    private boolean m_isDns;
    
    public UdpDataConnection( IWlanModuleWriter ipInputStream, 
                              IConnector connector,
                              String destinationAddress, 
                              String srcAddress,
                              int destPort,
                              int srcPort
                             ) 
    {
        m_sourcePort = srcPort;
        m_destinationPort = destPort;
        m_destinationAddressString = destinationAddress + ":" + destPort;
        m_sourceAddressString = srcAddress + ":" + m_sourcePort;
        this.m_ipInputStream = ipInputStream;
        this.m_connector = connector;
        // Starting the idle clock here means a connection that is never opened still times out 2 s
        // after construction.
        m_lastActiveTime =  System.currentTimeMillis();
    }
    
    public boolean isOpen() 
    {
        return m_isOpen;
    }

    public void close()
    {
        // Cleared first so the listener loop stops at its next check even if closing the
        // connection fails.
        m_isOpen = false;
        if( m_connection != null )
        {
            try 
            {
                ( (Connection)m_connection ).close();
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
        }       
        if( m_listener != null )
        {
            // Only the reference is dropped; the thread itself ends through the cleared m_isOpen
            // flag or an exception from receive.
            m_listener = null;
        }
        m_lastActiveTime = 0;
        m_timeout = 0;
        System.out.println( "UDP connection " + m_sourcePort + "->" + m_destinationPort + " closed" );
    }
    
    public void open( boolean isDns ) throws IOException
    {
        // Repeated opens while open return here, so one open connection has one listener thread.
        if( m_isOpen )
        {
            return;
        }
        if( isDns )
        {
            m_isDns = true;
            m_timeout = IDLE_TIMEOUT_DNS_MS;
            System.out.println( "This is DNS" );
        }
        long timeStart =  System.currentTimeMillis();
        StringBuffer connUrl = new StringBuffer( "datagram://" + m_destinationAddressString );
        try
        {
            String apn = WlanIpPacketHandler.m_apn;
            String pwd = WlanIpPacketHandler.m_password;
            String apUser = WlanIpPacketHandler.m_username;
            if( apn != null && apn.length() > 0 )
            {
                connUrl.append( ";access_point=" + apn );
            }
            if( pwd != null && pwd.length() > 0 )
            {
                connUrl.append( ";password=" + pwd );
            }
            if( apUser != null && apUser.length() > 0 )
            {
                connUrl.append( ";username=" + apUser );
            }
            WlanIpPacketHandler.print( "UdpDataConnection open: " + hidePassword( connUrl.toString() ) );
            // Any failure here, including a returned connection that is not a
            // UDPDatagramConnection, is rethrown as IOException naming the destination, and
            // m_isOpen stays false.
            m_connection =  ( UDPDatagramConnection )m_connector.open( connUrl.toString(), 3 );              
            
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
            throw new IOException( ex.getMessage() + " UDP: " + m_destinationAddressString );
        }
        // Set before the listener starts, so that its loop sees the connection open.
        m_isOpen = true;
        m_listener = new UDPListener( this );
        m_listener.start();
        m_lastActiveTime =  System.currentTimeMillis();
        WlanIpPacketHandler.print( "UdpDataConnection opened to " + hidePassword( connUrl.toString() ) + ", took " + ( System.currentTimeMillis() - timeStart ) + "ms" );
    }

    // Masks the password parameter of a connection URL for logging
    private static String hidePassword( String url )
    {
        // Example: "...;password=abc;username=u" becomes "...;password=****;username=u"; when
        // password is the last parameter, end falls back to the string length and everything after
        // the key is masked.
        int start = url.indexOf( ";password=" );
        if( start < 0 )
        {
            return url;
        }
        start += ";password=".length();
        int end = url.indexOf( ';', start );
        if( end < 0 )
        {
            end = url.length();
        }
        return url.substring( 0, start ) + "****" + url.substring( end );
    }

    public String getDestinationAddressString() 
    {
        return m_destinationAddressString;
    }
        
    public String getSourceAddressString() 
    {
        return m_sourceAddressString;
    }

    public boolean idleTimeoutPassed() 
    {
        // Example: last activity at 10000 ms with the 2000 ms timeout reports true from 12001 ms
        // on; 12000 still counts as active because the test is strict.
        return m_lastActiveTime + m_timeout < System.currentTimeMillis();
    }

    
    public void writeToServer( byte[] dataBytes ) throws IOException
    {
        // Sending requires open and a closed connection throws, but a failed send is only logged,
        // not rethrown, and leaves the idle timer unrefreshed.
        if( m_isOpen )
        {
            Datagram datagram = m_connection.newDatagram( dataBytes, dataBytes.length );
            try
            {
                m_connection.send( datagram );
                m_lastActiveTime = System.currentTimeMillis();
            }
            catch( Exception ex )
            {
                System.out.println( "UdpDataConnection writeToServer failed, dest address: " + m_destinationAddressString );
            }
        }
        else
        {
            throw new IOException( "UDP connection to " + m_destinationAddressString + " is not open, cannot write!" );
        }
    }
    
    private byte[] formatIpPacketAndUdpDatagram( byte[] dgram )
    {
        // Each endpoint string is cut at its first colon to get the IP text, e.g. "host:port"
        // gives "host".
        byte[] srcIpBytes = WlanHotspotTcpUtil.convertIpAddress( m_sourceAddressString.substring( 0, m_sourceAddressString.indexOf( ":" ) ) );
        byte[] dstIpbytes = WlanHotspotTcpUtil.convertIpAddress( m_destinationAddressString.substring( 0, m_destinationAddressString.indexOf( ":" ) ) );
        // Addresses and ports are passed destination first, then source, to both formatting calls.
        byte[] datagram = WlanHotspotUdpUtil.formatUdpDatagram( dgram, dstIpbytes, srcIpBytes, m_destinationPort, m_sourcePort );
        // 17 = UDP protocol number
        return WlanIpPacketHandler.formatIpPacket( WlanIpPacketHandler.IP_PROTOCOL_UDP, dstIpbytes, srcIpBytes, datagram );
    }

    /**
     * Reads datagrams for its owner until the owner is closed, using the owner's private fields
     * directly.
     */
    private static class UDPListener extends Thread
    {
        private int m_size;
        private final UdpDataConnection owner;
    
        private UDPListener( UdpDataConnection udpDataConnection )
        {
            this.owner = udpDataConnection;
            // The receive buffer is 1472 bytes, the largest UDP payload in one 1500-byte IP packet.
            // Any part of a larger datagram that does not fit is lost.
            this.m_size = 1472;
        }
        
        public void run()
        {
            try
            {
                // The flag is checked once per pass, so the loop can end only after a receive
                // returns or throws.
                while( this.owner.m_isOpen ) 
                {
                    Datagram datagram = this.owner.m_connection.newDatagram( m_size );
                    this.owner.m_connection.receive( datagram );
                    // getData returns the whole buffer, so only the first getLength bytes are
                    // copied; a zero-length datagram is skipped without touching the idle timer.
                    byte[] dataBytes = datagram.getData();
                    int dataLength = datagram.getLength();                        
                    if( dataLength > 0 )
                    {
                        byte[] dataCopy = new byte[dataLength];
                        System.arraycopy( dataBytes, 0, dataCopy, 0, dataLength );
                        // The copy is wrapped in IP and UDP headers and written to the module with
                        // a label naming the source port.
                        this.owner.m_ipInputStream.writeToWlanModule( this.owner.formatIpPacketAndUdpDatagram( dataCopy ), "UDP " + this.owner.m_sourcePort );
                        if( this.owner.m_isDns )
                        {
                            // DNS reply received, let the connection time out right away
                            this.owner.m_lastActiveTime = 0;
                        }
                        else
                        {
                            this.owner.m_lastActiveTime =  System.currentTimeMillis();
                        }
                    }
                    // Pauses 100 ms after every receive before waiting for the next datagram.
                    Thread.sleep( 100 );
                }
            }
            catch( InterruptedException ex )
            {
            }
            catch( InterruptedIOException e )
            {
            }
            catch( Exception ex )
            {
                // Any other failure, such as an exception from receive, is printed and ends the
                // thread.
                ex.printStackTrace();
            }
        }
    }

    public String getConnectionInfo() 
    {
        // Seconds since last activity use integer division, e.g. 2500 ms shows as 2.
        return "UDP: " + m_sourcePort + " -> " + m_destinationAddressString + ", last active " + ( (System.currentTimeMillis() - m_lastActiveTime)/1000 ) + "sec. ago. Close timeout: " + m_timeout;
    }
}
