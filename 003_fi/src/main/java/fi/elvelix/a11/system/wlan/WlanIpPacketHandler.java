package fi.elvelix.a11.system.wlan;

import fi.elvelix.a1.system.utils.IConnector;
import fi.calnovan.collect.RingBuffer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * Routes IP packets coming from the WLAN module to TCP and UDP data connections.
 * Packets carry an 8-byte prefix in front of the IP header.
 */
public class WlanIpPacketHandler {

	final static int MAX_NUM_OF_CONNECTIONS_NORMAL = 15;
	
	// Current limit for the max number of connections (TCP + UDP)
	static volatile int m_maxNumberOfConnections = MAX_NUM_OF_CONNECTIONS_NORMAL; 

	/**
	 * IP protocol number of the user datagram protocol (udp).
	 */
    public static final int IP_PROTOCOL_UDP = 0x11; // 17
    
    /**
     * IP protocol number of the transmission control protocol (tcp).
     */
    public static final int IP_PROTOCOL_TCP = 0x06;// 6

    // Capacity of the TCP back queue and the UDP queue
    private static final int MAX_IP_PACKET_QUEUE_SIZE = 50;
    
    /**
     * When I/O exception occurs (-137) on opening connection, it is prevented for 10 seconds. 
     */
    final static int CONNECTION_OPEN_PREVENTION_TIME_MS = 10000;
    
    /**
     * Information about bad requests to different addresses.
     * AddressString (addr:port) -> number of failed tries
     */
    private Hashtable m_badAddresses = new Hashtable();
    
    /**
     * Addresses that failed too many times.
     * AddressString (addr:port) -> value
     */
    private Hashtable m_forbiddenAddresses = new Hashtable();
    

    /**
     * Queue for TCP packets which are received before any connection has been opened
     */
    private RingBuffer m_tcpBackQueue;
    
    /**
     * Queue for UDP packages
     */
    private RingBuffer m_udpQueue;
    
    private static final Object IP_PACKET_FORMAT_LOCK = new Object();
    private static boolean m_printsAllowed = true;
    
    private static volatile long m_openAllowedTime = 0; // Opening new connections is not allowed when I/O -137

    // For operator, username and password for APN
    static String m_apn, m_username, m_password;

    /**
     * Object use for writing data (to Wlan module).
     */
    private IWlanModuleWriter m_wlanModuleWriter;
    
    /**
     * Logging mechanism.
     */
    static Log m_log;
    
    /**
     * Object use for getting info about the connect status
     */
    private IConnector m_connector;
    
    /**
     * UDP handler.
     */
    private UdpHandler m_udpHandler;
    private TcpBackQueueHandler m_tcpBackQueueHandler;
    
    /**
     * Connection pool of opened UDP connections (UdpDataConnection).
     */
    private static Vector m_udpDataConnectionPool = new Vector();
    
    /**
     * Connection pool of opened TCP connections (TcpDataConnection).
     */
    private static Vector m_tcpDataConnectionPool = new Vector();
    
    /**
     * DNS server address string (A.B.C.D)
     */
    private String m_dnsAddressString;
    
    private boolean m_running;
    
    private int m_priority = Thread.MIN_PRIORITY;
        
    /**
     * Constructor
     * @param wlanModuleWriter
     * @param connector
     * @param log
     */
    public WlanIpPacketHandler(IWlanModuleWriter wlanModuleWriter, IConnector connector, Log log) {
        m_wlanModuleWriter = wlanModuleWriter;
        // The log is static, so the most recently constructed handler sets the log used by all
        // static print calls.
        m_log = log;
        setConnector(connector);
    }

    /**
     * Start the IP packet handler
     */
    public void start(){
    	// Calling start() again while running does nothing, so the queues and threads are not
    	// created twice.
    	if (m_running){
    		return;
    	}

    	print("[WLAN] Starting IP packet handler...");
    	// UDP queue and its handler thread
    	m_tcpBackQueue = new RingBuffer(MAX_IP_PACKET_QUEUE_SIZE);
    	m_udpQueue = new RingBuffer(MAX_IP_PACKET_QUEUE_SIZE);
    	m_udpHandler = new UdpHandler(this);
    	m_udpHandler.start();
    	
    	// Handler thread for TCP packets without a connection
    	m_tcpBackQueueHandler = new TcpBackQueueHandler(this);
    	m_tcpBackQueueHandler.start();
    	// This is set only after both threads are started. Until then addIpPacketToQueue drops
    	// packets, so the queues are never used before they exist.
    	m_running = true;
    }
    
    public void stop(){
    	if (!m_running){
    		return;
    	}
    	print("[WLAN] Stopping IP packet handler...");
    	if (m_udpHandler != null){
    		// release() clears the loop flag, and interrupt() wakes the thread from its poll sleep
    		// so it can see the flag.
    		m_udpHandler.release();
    		m_udpHandler.interrupt();
    		m_udpHandler = null;
    	}
    	if (m_tcpBackQueueHandler != null){
    		m_tcpBackQueueHandler.release();
    		m_tcpBackQueueHandler.interrupt();
    		m_tcpBackQueueHandler = null;
    	}
    	
        // The pools are closed after the handler threads are told to stop, so a back-queue pass is
        // less likely to reopen a connection.
        closeAllConnections();
        m_running = false;
    }
    
    //=====================================
    // EXTERNAL INTERFACE
    //=====================================


    private void closeAllConnections() {
    	closeAllUdpConnections();
        closeAllTcpConnections();
    }
    
    /**
     * Sets the string corresponding to the DNS IP address (in format A.B.C.D)
     * 
     * @param dnsAddressString
     */
    public void setDnsAddressString(String dnsAddressString){
        m_dnsAddressString = dnsAddressString;
    }
    
    /**
     * Sets the APN settings of the operator.
     *
     * @param apn		APN
     * @param username	(operator) 
     * @param password 	(operator)
     */
    public void setApnParameters(String apn, String username, String password){
    	// These fields are static, so the APN settings are shared by all handler instances.
    	this.m_apn = apn;
    	this.m_username = username;
    	this.m_password = password;
    }
    
    public void setConnector(IConnector connector){
    	m_connector = connector;
    }
    
    /**
     * Add incoming IP packet to a queue. 
     * A TCP packet is passed to its connection, or to the TCP back queue if there is none;
     * a UDP packet is added to the UDP queue.
     * 
     * @param ipPacket	the packet to be added to the queue
     */
    public void addIpPacketToQueue(byte[] ipPacket){
    	if (!m_running){
    		return;
    	}

    	// 28 bytes are the 8-byte prefix plus a 20-byte IP header without options. The reads of
    	// indexes 8 and 17 below and the address bytes up to index 27 depend on this minimum.
    	if (ipPacket == null || ipPacket.length < 28){
    		print("Dropping IP packet shorter than prefix and IP header");
    		return;
    	}
    	
    	// Offsets count the 8-byte prefix, so the IP header starts at index 8. Its low nibble is
    	// the header length in 32-bit words, e.g. 5 gives 20 bytes and 6 gives 24 bytes.
    	int ipHeaderLengthInBytes = (ipPacket[8] & 0x0F) * 4;
    	// The protocol byte is at IP header offset 9, which is 8 + 9 = 17 in the prefixed packet.
    	int ipProtocol = 0xFF & ipPacket[17]; 
        if (ipProtocol == IP_PROTOCOL_TCP){
        	// The prefix, at least a 20-byte IP header and the 20-byte minimum TCP header must all
        	// be present before the ports and flags are read. For example, with IHL 5 the packet
        	// needs at least 8 + 20 + 20 = 48 bytes.
        	if (ipPacket.length < 8 + Math.max(ipHeaderLengthInBytes, 20) + 20){
        		print("Dropping TCP packet shorter than its headers");
        		return;
        	}
            
            // If no connection present, TCP packet is saved in a temporary queue
        	String destAddressString = WlanHotspotTcpUtil.getDestAddressAsString(ipPacket);
        	String srcAddressString = WlanHotspotTcpUtil.getSrcAddressAsString(ipPacket);
        	int destPort = WlanHotspotTcpUtil.getTcpDestPort(WlanHotspotTcpUtil.getIpPayload(ipPacket));
        	int srcPort = WlanHotspotTcpUtil.getTcpSourcePort(WlanHotspotTcpUtil.getIpPayload(ipPacket));
        	
        	// A FIN or RST with no matching connection must not create one, so such packets only
        	// look up existing connections.
        	boolean invalidClose = WlanHotspotTcpUtil.isRst(WlanHotspotTcpUtil.getIpPayload(ipPacket)) || WlanHotspotTcpUtil.isFin(WlanHotspotTcpUtil.getIpPayload(ipPacket));
        	boolean allowOpening = !invalidClose && isOpeningAllowed();
        	
        	// No new connection is opened for a closing packet (FIN or RST) 
        	TcpDataConnection tcpDataConnection = getTcpDataConnection(destAddressString, srcAddressString, destPort, srcPort, allowOpening, 0, 0);
        	if (tcpDataConnection != null){
                tcpDataConnection.addIpPacketToQueue(ipPacket, true);
            } else {
                // The back queue is shared with TcpBackQueueHandler, which polls it under the same
                // lock.
                synchronized (m_tcpBackQueue) {
                    // When the queue is full, the oldest packet is dropped to make room, so the
                    // newest packets always win.
                    if (!m_tcpBackQueue.offer(ipPacket)){
                        m_tcpBackQueue.removeHead();
                        m_tcpBackQueue.offer(ipPacket);
                    }
                }
            }
        } else if (ipProtocol == IP_PROTOCOL_UDP) {
        	// The payload starts at 32 whenever options are present, whatever their real length.
        	// UdpHandler and printOutIpPacket use the same rule, so the three must be changed
        	// together.
        	int udpOffset = ((ipPacket[8] & 0x0F) > 5) ? 32 : 28;
        	// The 8-byte UDP header must follow the IP header. For example, without options the
        	// packet needs at least 28 + 8 = 36 bytes.
        	if (ipPacket.length < udpOffset + 8){
        		print("Dropping UDP packet shorter than its headers");
        		return;
        	}
            synchronized (m_udpQueue) {
                // Same drop-oldest policy as the TCP back queue. UdpHandler polls under this same
                // lock.
                if (!m_udpQueue.offer(ipPacket)){
                    m_udpQueue.removeHead();
                    m_udpQueue.offer(ipPacket);
                }
            }
        }
    }
    
    /**
     * Format a IP packet.
     * 
     * @param protocol 
     * @param sourceAddress
     * @param destAddress
     * @param data The udp or tcp packet
     * 
     * @return Prefix with size + IP packet
     */
    public static byte[] formatIpPacket(int protocol, byte[] sourceAddress, byte[] destAddress, byte[] data){
        byte[] result;
        // Every call builds its own arrays, and this lock makes all formatting in the process run
        // one call at a time.
        synchronized (IP_PACKET_FORMAT_LOCK) {
        	
        	// Create the IP header
            final byte[] ipHeader = new byte[20];
            
            // Version + length of header / 4
            ipHeader[0] = 0x45; // IP version 4, header length 20 bytes => 5 * 4
            
            // Type of Service
            ipHeader[1] = 0x00;
            
            // Total Length = IP header + data
            int totalLength = ipHeader.length + (data==null ? 0 : data.length);
            // The total length is big-endian and counts the IP header plus the payload, but not
            // the 8-byte prefix. For example, 20 + 40 = 60 gives bytes 0x00 0x3C.
            ipHeader[2] = (byte) ((totalLength >> 8) & 0xFF);
            ipHeader[3] = (byte) (totalLength & 0xFF);
            
            //Identification 
            int identification = 0x0000;
            ipHeader[4] = (byte) ((identification >> 8) & 0xFF);
            ipHeader[5] = (byte) (identification & 0xFF);

            // Flags + fragment offset
            int flags = 0;
            int fragmentOffset = 0;
            ipHeader[6] = (byte) ((flags & 0xE0) | (fragmentOffset & 0x1F));
            ipHeader[7] = (byte) (fragmentOffset & 0xFF);
            
            // Time to live
            ipHeader[8] = (byte) 0xFF;
            
            // Protocol
            ipHeader[9] = (byte) protocol;
            
            // Zero IP header checksum
            ipHeader[10] = 0x00;
            ipHeader[11] = 0x00;
            
            // Source address
            ipHeader[12] = sourceAddress[0];
            ipHeader[13] = sourceAddress[1];
            ipHeader[14] = sourceAddress[2];
            ipHeader[15] = sourceAddress[3];
            
            // Destination address
            ipHeader[16] = destAddress[0];
            ipHeader[17] = destAddress[1];
            ipHeader[18] = destAddress[2];
            ipHeader[19] = destAddress[3];
            
            // finally, checksum and IP packet (IP header + data) generated!
            insertIpHeaderCheckSum(ipHeader);
            
            // data is dereferenced here, so a null data argument throws even though totalLength
            // above allowed for it.
            byte[] ipPacket = new byte[ipHeader.length + data.length];
            
            System.arraycopy(ipHeader, 0, ipPacket, 0, ipHeader.length);
            System.arraycopy(data, 0, ipPacket, ipHeader.length, data.length);

        	// Prefix: ESC 'R' ':' + four-digit packet length + ':'
        	byte[] pppHeader = new byte[8];

        	// Prefix layout: ESC 'R' ':' dddd ':', 8 bytes in total. This matches the 8-byte
        	// offset that incoming packets are parsed with.
        	pppHeader[0] = 0x1b;
        	pppHeader[1] = 'R';
        	pppHeader[2] = ':';
        	// The length is written as four ASCII decimal digits. For example, 60 becomes "0060".
        	// Lengths of 10000 or more do not fit the four-digit field.
        	pppHeader[3] = (byte) ((ipPacket.length/1000)+0x30);
        	pppHeader[4] = (byte) (((ipPacket.length%1000)/100)+0x30);
        	pppHeader[5] = (byte) (((ipPacket.length%100)/10)+0x30);
        	pppHeader[6] = (byte) ((ipPacket.length%10)+0x30);
        	pppHeader[7] = ':';
        	
        	result = new byte[pppHeader.length + ipPacket.length];
        	
            System.arraycopy(pppHeader, 0, result, 0, pppHeader.length);
            System.arraycopy(ipPacket, 0, result, pppHeader.length, ipPacket.length);
    	}
    	return result;
    }
    
    static void insertIpHeaderCheckSum(byte[] ipHeader){
        // The checksum field must be zero while the checksum is computed, otherwise the old value
        // would be summed into it.
        ipHeader[10] = 0;
        ipHeader[11] = 0;
        long checksum = WlanHotspotTcpUtil.calculateTcpIpCheckSum(ipHeader, null);
        // The checksum is stored big-endian, using only its low 16 bits.
        ipHeader[10] = (byte) (0xFF & (checksum>>8));
        ipHeader[11] = (byte) (0xFF & checksum);
    }    
    
    /**
     * Gets the TCP connection for the given source and destination addresses, or
     * creates a new one.
     * 
     * @param destAddressString		on the format A.B.C.D
     * @param sourceAddressString	on the format A.B.C.D
     * @param destPort				0-65535
     * @param sourcePort			0-65535
     */
    TcpDataConnection getTcpDataConnection(String destAddressString, String sourceAddressString, int destPort, int sourcePort, boolean allowOpening, int absMsg, int initSeq){

		print("TCP connection from " + sourceAddressString + ":" + sourcePort + " to " + destAddressString + ":" + destPort +
				"\n          TCP connections open: " + m_tcpDataConnectionPool.size() + 
				"\n          UDP connections open: " + m_udpDataConnectionPool.size());

		// When synch'd, we NEVER must remove items in the pool when still using the pool
    	synchronized (m_tcpDataConnectionPool) {
    		for (int i=0; i<m_tcpDataConnectionPool.size(); i++){
    			TcpDataConnection tcpDataConnection = (TcpDataConnection) m_tcpDataConnectionPool.elementAt(i);
    			// A match needs both endpoints, "addr:port" on each side, and a connection that is
    			// open or still opening.
    			if (tcpDataConnection.isOpenOrOpening() && tcpDataConnection.getDestinationAddressString().equals(destAddressString+":"+destPort) 
    					&& tcpDataConnection.getSourceAddressString().equals(sourceAddressString+":"+sourcePort)){
    				return tcpDataConnection;
    			}
    		}
    	}
		// This runs outside the lookup lock, because it takes the TCP and UDP pool locks one after
		// the other itself.
		removeTimedOutConnections();
    	
        TcpDataConnection tcpDataConnection = null;
        if (allowOpening){
            try {
                
            	// PRINT
                StringBuffer sb = new StringBuffer();
                sb.append("\r\n");
                for (int i=0; i<m_tcpDataConnectionPool.size(); i++){
                    sb.append("     "+(((TcpDataConnection) m_tcpDataConnectionPool.elementAt(i)).getConnectionInfo()) +"\r\n");
                }
                print(sb.toString());
            } catch (Exception e){
                m_log.trace("TCP print error " + e);
            }
            
            // When synch'd, we NEVER must remove items in the pool when still using the pool
            int i = 0, max = 0;
            synchronized (m_tcpDataConnectionPool) {
            	int nConnectionsTcp = m_tcpDataConnectionPool.size();
            	int nConnectionsUdp = m_udpDataConnectionPool.size();
            	// The limit counts TCP and UDP together, e.g. 10 TCP + 5 UDP already reaches the
            	// default limit of 15. The UDP size is read without holding the UDP pool lock.
            	if (nConnectionsTcp + nConnectionsUdp >= m_maxNumberOfConnections){
                	print("Cannot open any more TCP connections, already at least " + m_maxNumberOfConnections + " connections open! " +
                			"TCP: " + nConnectionsTcp + ", UDP: " + nConnectionsUdp);
            	} else {
                    tcpDataConnection = new TcpDataConnection(m_wlanModuleWriter, m_connector, destAddressString, sourceAddressString, destPort, sourcePort);
                    // The connection is added to the pool before open(), so a later lookup can
                    // find it while it is opening.
                    m_tcpDataConnectionPool.addElement(tcpDataConnection);
            	}
            }

            if (tcpDataConnection != null){            	
                tcpDataConnection.open();

                try {
					// Gives the new connection a short head start before the caller queues a
					// packet to it.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            
        } else {
        	print("Not opening new connection");
        }
        return tcpDataConnection;
    }    

    /**
     * Gets the UDP connection to the target given by destAddressString:destPort. A new UDP connection is created
     * if a previous one could not be found.  
     * 
     * @param destAddressString		on the format A.B.C.D
     * @param sourceAddressString	on the format A.B.C.D
     * @param destPort				0-65535
     * @param sourcePort			0-65535
     * 
     * @return UDP connection to the target
     * @throws IOException 
     */
    
	UdpDataConnection getUdpDataConnection(String destAddressString, String sourceAddressString, int destPort, int sourcePort) throws IOException{
		print("UDP connection from " + sourceAddressString + ":" + sourcePort + " to " + destAddressString + ":" + destPort +
				"\n          TCP connections open: " + m_tcpDataConnectionPool.size() + 
				"\n          UDP connections open: " + m_udpDataConnectionPool.size());
		
		// When synch'd, we NEVER must remove items in the pool when still using the pool
    	synchronized (m_udpDataConnectionPool) {
	    	for (int i=0; i<m_udpDataConnectionPool.size(); i++){
	    		UdpDataConnection udpDataConnection = (UdpDataConnection) m_udpDataConnectionPool.elementAt(i);
	    		if (udpDataConnection == null){
	    			// NOP; Should never come here, but see the removeTimedOutConnections
	    		} else if (udpDataConnection.isOpen() && udpDataConnection.getDestinationAddressString().equals(destAddressString+":"+destPort) 
	    				&& udpDataConnection.getSourceAddressString().equals(sourceAddressString+":"+sourcePort)){
	    			return udpDataConnection;
	    		}
	    	}
    	}

    	removeTimedOutConnections();
    	
        // When synch'd, we NEVER must remove items in the pool when still using the pool
        int i = 0, max = 0;
        UdpDataConnection udpDataConnection = null;
    	// UDP opening is skipped during the back-off period after an I/O -137 error.
    	if (isOpeningAllowed()){
    		try {
                
            	// PRINT
                StringBuffer sb = new StringBuffer();
                sb.append("\r\n");
                for (i=0; i<m_udpDataConnectionPool.size(); i++){
                    sb.append("     "+(((UdpDataConnection) m_udpDataConnectionPool.elementAt(i)).getConnectionInfo()) +"\r\n");
                }
                print(sb.toString());
            } catch (Exception e){
                m_log.trace("UDP print error " + e);
            }
			
    		synchronized (m_udpDataConnectionPool) {
            	int nConnectionsTcp = m_tcpDataConnectionPool.size();
            	int nConnectionsUdp = m_udpDataConnectionPool.size();
            	if (nConnectionsTcp + nConnectionsUdp >= m_maxNumberOfConnections){
                	print("Cannot open any more UDP connections, already at least " + m_maxNumberOfConnections + " connections open! " +
                			"TCP: " + nConnectionsTcp + ", UDP: " + nConnectionsUdp);
            	} else {
            		// Unlike TCP, the UDP connection joins the pool only after open() succeeds. A
            		// failed open leaves the pool unchanged.
            		udpDataConnection = new UdpDataConnection(m_wlanModuleWriter, m_connector, destAddressString, sourceAddressString, destPort, sourcePort);
            	}
			}
    		
    		if (udpDataConnection != null){
	    		try {
	    			// The flag is true only when the destination equals the configured DNS server
	    			// address.
	    			udpDataConnection.open(destAddressString.equals(m_dnsAddressString));
	                
	                // When synch'd, we NEVER must remove items in the pool when still using the pool
	    			synchronized (m_udpDataConnectionPool) {
	    				m_udpDataConnectionPool.addElement(udpDataConnection);
	    			}
	            } catch (IOException e){
	            	e.printStackTrace();
	            	// Only an I/O error whose message contains "error code -137" starts the
	            	// back-off period. Other I/O errors just return null.
	            	if (e.getMessage().indexOf("error code -137") >= 0){
	            		preventOpeningForAWhile(CONNECTION_OPEN_PREVENTION_TIME_MS);
	            	}
	            	return null;
	            }
    		}
    	}
    	return udpDataConnection;
    }
    
    /**
     * Don't open new connection for a while because of I/O exception
     * @param timeMS
     */
    static void preventOpeningForAWhile(int timeMS){
		print("Preventing opening a new connection for " + timeMS + "ms, TCP conns: " + m_tcpDataConnectionPool.size() +
				", UDP conns: " + m_udpDataConnectionPool.size());
		// Opening stays blocked until this moment, e.g. now + 10000 ms. A later call overwrites
		// the deadline rather than extending it.
		m_openAllowedTime = System.currentTimeMillis() + timeMS;
    }
    
    /**
     * Returns whether a new connection can currently be opened.
     */
    static boolean isOpeningAllowed(){
    	// Strictly greater, so opening becomes allowed only after the deadline has passed.
    	boolean allowed = System.currentTimeMillis() > m_openAllowedTime;
    	if (!allowed){
    		print("Opening new connection is not yet allowed because IO Error -137!");
    	}
    	return allowed;
    }
    
    private void sendRstForClosedConnection(byte[] sourceAddress, byte[] destAddress, int sourcePort, int destPort, int numberToAck, int numberToSeq) throws IOException{
        byte[] payload = WlanHotspotTcpUtil.getRst(sourcePort, sourceAddress, destPort, destAddress, numberToAck, numberToSeq);
        m_wlanModuleWriter.writeToWlanModule(formatIpPacket(IP_PROTOCOL_TCP, sourceAddress, destAddress, payload), "no-conn RST");
    }
    
    /**
     * Closes all TCP connections in the pool.
     */
    void closeAllTcpConnections(){
        synchronized (m_tcpDataConnectionPool) {
            for (int i=0; i<m_tcpDataConnectionPool.size(); i++){
            	TcpDataConnection tcpClientConnection = (TcpDataConnection) m_tcpDataConnectionPool.elementAt(i);
                if (tcpClientConnection == null){
                    continue;
                }
                // Each connection gets up to 2 seconds to reach the closed state before its thread
                // is interrupted.
                long endTime = System.currentTimeMillis() + 2000; 
                tcpClientConnection.close(false);
                while (!tcpClientConnection.isClosed() && System.currentTimeMillis() < endTime){
                	try {
						Thread.sleep(10);
					} catch (InterruptedException e1) {
						// An interrupt ends the wait, but the connection is still interrupted and
						// removed below.
						break;
					}
                }
                tcpClientConnection.interrupt();
                tcpClientConnection = null;
    	        // Removing at index i shifts later elements down, so i-- re-visits the same index
    	        // next.
    	        m_tcpDataConnectionPool.removeElementAt(i);
    	        i--;
    	        try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// If the thread is interrupted, the loop stops, so the remaining connections
					// stay in the pool.
					break;
				}
            }
        }
        print("Warning: Closed all TCP connections!");
    }
    
    /**
     * Closes all UDP connections.
     */
    void closeAllUdpConnections(){
    	synchronized (m_udpDataConnectionPool) {
            for (int i=0; i<m_udpDataConnectionPool.size(); i++){
            	UdpDataConnection udpClientConnection = (UdpDataConnection) m_udpDataConnectionPool.elementAt(i);
            	if (udpClientConnection != null){
            		udpClientConnection.close();
            		udpClientConnection = null;
                    m_udpDataConnectionPool.removeElementAt(i);
                    i--;
                    try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						break;
					}
            	}
            }
        }
        print("Warning: Closed all UDP connections!");
    }

    /**
     * Taking note of a connection open fail for some IP address:port
     * 
     * @param destinationAddressString
     * @param destinationPort
     */
    private void handleConnectionOpenFail(String destinationAddressString, int destinationPort){
        String destinationAddrAndPortString = destinationAddressString + ":" + destinationPort;
        // The stored value is always an Integer count, from 1 up to 5.
        if (m_badAddresses.containsKey(destinationAddrAndPortString)){
            int numberOfVisits = ((Integer) m_badAddresses.get(destinationAddrAndPortString)).intValue();
            // An address counts up to 5 failures. The next failure moves it from the bad table to
            // the forbidden table.
            if (numberOfVisits < 5){
                m_badAddresses.put(destinationAddrAndPortString, new Integer(numberOfVisits + 1));
            } else {
                m_badAddresses.remove(destinationAddrAndPortString);
                m_forbiddenAddresses.put(destinationAddrAndPortString, new Integer(10));
            }
        } else {
            m_badAddresses.put(destinationAddrAndPortString, new Integer(1));
        }
    }
    
    /**
     * Remove timed out TCP connections from the connection pool.
     * Timeout depends on the WD.
     */
    void removeTimedOutTcpConnectionsFromPool(){
        int noRemove = 5;
        int freezeCnt = 0;
        for (int i=0; i<m_tcpDataConnectionPool.size(); i++){
            TcpDataConnection tcpClientConnection = (TcpDataConnection) m_tcpDataConnectionPool.elementAt(i);
            if (tcpClientConnection == null){
                continue;
            }
            
            // Take note of timed out connections and decide, whether data transmission is stalled
            if (tcpClientConnection.idleTimeoutPassed()){
            	print("STARTING CLOSING TCP CONNECTION " + (tcpClientConnection.getSourceAddressString()) + " -> " + 
            			(tcpClientConnection.getDestinationAddressString()) + " WD: " + tcpClientConnection.getWdPrint());
            	tcpClientConnection.close(true);

            	if (tcpClientConnection.isClosed()){
            		m_tcpDataConnectionPool.removeElementAt(i);
            		print("REMOVING TCP CONNECTION " + (tcpClientConnection.getSourceAddressString()) + " -> " + 
                			(tcpClientConnection.getDestinationAddressString()) + " FROM POOL!");
                    tcpClientConnection = null;
                    i--;
            	} else {	            		
            		
            		// Not closed and WD time over 60 seconds -> force close
	            	if (tcpClientConnection.getWdTimeSeconds() > 60){
                		freezeCnt++;
                		print("FREEZED TCP CONNECTION: " + (tcpClientConnection.getSourceAddressString()) + " -> " + 
                    			(tcpClientConnection.getDestinationAddressString()) + ", " + tcpClientConnection.getWdPrint());
                		tcpClientConnection.forceClose();
	            	}
            	}
            } else {
            	// Connections that are still active get a timeout scaled by the current pool size.
            	tcpClientConnection.setTimeoutBasedOnConnectionCount(m_tcpDataConnectionPool.size());
            }
        }
    }
    
    /**
     * Remove timed out UDP connections from the connection pool.
     */
    void removeTimedOutUdpConnectionsFromPool(){
        for (int i=0; i<m_udpDataConnectionPool.size(); i++){
            UdpDataConnection udpClientConnection = (UdpDataConnection) m_udpDataConnectionPool.elementAt(i);
            if (udpClientConnection == null){
                continue;
            }
            if (!udpClientConnection.idleTimeoutPassed()){
            	//Connection still alive
            	continue;
            }
            
            if (udpClientConnection.isOpen()){
            	udpClientConnection.close();
            }
            udpClientConnection = null;
            // The same index is checked again after removal because of the shift of later
            // elements.
            m_udpDataConnectionPool.removeElementAt(i);
            i--;
        }
    }
    
    
    /**
     * Parse and print out an IP packet (with the 8-byte prefix).
     * @param ipPacket The ip packet to be printed out
     */
    static void printOutIpPacket(byte[] ipPacket){
        // Returns without printing when the bytes needed below are missing: the prefix, the
        // 20-byte header and, when options exist, the 4 option bytes up to index 31.
        if (ipPacket == null || ipPacket.length < 28 || ((ipPacket[8] & 0x0F) > 5 && ipPacket.length < 32)){
            return;
        }
        StringBuffer sb = new StringBuffer();
        // This value is in 32-bit words, not bytes, despite the name.
        int headerLengthInBytes = (ipPacket[8] & 0x0F); 
        String sourceAddress = (0xFF & ipPacket[20]) + "." + 
                               (0xFF & ipPacket[21]) + "." + 
                               (0xFF & ipPacket[22]) + "." +
                               (0xFF & ipPacket[23]);
        String destAddress = (0xFF & ipPacket[24]) + "." + 
                             (0xFF & ipPacket[25]) + "." + 
                             (0xFF & ipPacket[26]) + "." + 
                             (0xFF & ipPacket[27]);
        int options = 0;
        byte[] data = null;
        
        if (headerLengthInBytes > 5){
            options = ((0xFF & ipPacket[28]) << 24) | 
                      ((0xFF & ipPacket[29]) << 16) | 
                      ((0xFF & ipPacket[30]) << 8) | 
                      ((0xFF & ipPacket[31])); 
            data = new byte[ipPacket.length - 32];
            System.arraycopy(ipPacket, 32, data, 0, data.length);
        } else {
            data = new byte[ipPacket.length - 28];
            System.arraycopy(ipPacket, 28, data, 0, data.length);
        }
        sb.append("IP version: "+((ipPacket[8] & 0xF0) >> 4)+"\n");
        sb.append("Source address: "+sourceAddress+"\n");
        sb.append("Destination address: "+destAddress+"\n");
        sb.append("Options (hex): "+Integer.toHexString(options)+"\n");
        sb.append("Data len: "+data.length+"\n");
        print(sb.toString());
    }

    /**
     * Update the TCP connection pool.
     * 
     * @param connections Vector of the new TCP connections.
     */
    void setTcpConnectionPool(Vector connections){
        // Replaces the shared static pool. Threads already synchronized on the old Vector keep
        // locking that old object.
        m_tcpDataConnectionPool = connections;
    }

    /**
     * Update the UDP connection pool.
     * 
     * @param connections Vector of the new UDP connections.
     */
    void setUdpConnectionPool(Vector connections){
        m_udpDataConnectionPool = connections;
    }
    
    public static void print(String message){
    	// Messages appear only when prints are allowed, a log has been set and trace is enabled.
    	if(m_printsAllowed && m_log != null){
    		if(m_log.isTraceEnabled()){
    			m_log.trace("[WLAN] " + message);
    		}
    	}
    }
    
    /**
     * Retries TCP packets that arrived with no connection, and sweeps timed-out connections on
     * every loop pass.
     */
    private static class TcpBackQueueHandler extends Thread {
    	
    	/**
    	 * This flag is not volatile, so stop() also interrupts the thread to end sleeps and make
    	 * sure the loop exits.
    	 */
    	private boolean m_run;
    	
    	private final WlanIpPacketHandler handler;

    	private TcpBackQueueHandler(WlanIpPacketHandler handler){
    		super();
    		this.handler = handler;
    		m_run = false;
    	}
    	
    	public void run() {
    		m_run = true;
    		while(m_run) {
    			try{
    				byte[] ipPacket = null;
    				synchronized (handler.m_tcpBackQueue) {
    					ipPacket = (byte[]) handler.m_tcpBackQueue.poll();
    				}
    				if(ipPacket != null){
    					String destAddressString = WlanHotspotTcpUtil.getDestAddressAsString(ipPacket);
    					String sourceAddressString = WlanHotspotTcpUtil.getSrcAddressAsString(ipPacket);
    					int destPort = WlanHotspotTcpUtil.getTcpDestPort(WlanHotspotTcpUtil.getIpPayload(ipPacket));
    					int sourcePort = WlanHotspotTcpUtil.getTcpSourcePort(WlanHotspotTcpUtil.getIpPayload(ipPacket));
    					boolean invalidClose = WlanHotspotTcpUtil.isRst(WlanHotspotTcpUtil.getIpPayload(ipPacket)) || WlanHotspotTcpUtil.isFin(WlanHotspotTcpUtil.getIpPayload(ipPacket));
    					boolean allowOpening = !invalidClose && isOpeningAllowed();

    					// If no connection present
    					TcpDataConnection tcpDataConnection = handler.getTcpDataConnection(destAddressString, sourceAddressString, destPort, sourcePort, allowOpening, -1, -1);
    					if (tcpDataConnection != null){
    						// The packet is queued only when the connection does not invalidate
    						// queued data. Otherwise the packet is discarded.
    						if (!tcpDataConnection.invalidateQueuedData()){
    							tcpDataConnection.addIpPacketToQueue(ipPacket, false);
    						}
    					} else {
    						try {
    							// Waits before the next poll when no connection could be found or
    							// opened. The unmatched packet is not queued again.
    							Thread.sleep(500);
    						} catch (InterruptedException e) {	
    							// Okay -> just end loop
    							break;
    						}
    					}
    				} else {
    					try {
    						Thread.sleep(1000);
    					} catch (InterruptedException e) {
    						// Okay -> just end loop
    						break;
    					}
    				}
    				// The sweep also runs after idle polls, so timeouts are handled even when no
    				// traffic arrives.
    				handler.removeTimedOutConnections();
    			} catch (Exception e){
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	public void release(){
    		m_run = false;
    	}
    }
    
    /**
     * The TCP and UDP locks are taken one at a time, never nested, so this does not hold both
     * locks at once.
     */
    public void removeTimedOutConnections(){
    	synchronized (m_tcpDataConnectionPool) {
    		removeTimedOutTcpConnectionsFromPool();
    	}
    	synchronized (m_udpDataConnectionPool) {
    		removeTimedOutUdpConnectionsFromPool();
    	}
    	
    }
    /**
     * Thread that takes UDP packets from the queue and passes their payload
     * to the matching UDP connections.
     *
     */
    private static class UdpHandler extends Thread {
    	
    	private boolean m_runUdp;
    	
    	private final WlanIpPacketHandler handler;
    	
    	private UdpHandler(WlanIpPacketHandler handler){
    		super();
    		this.handler = handler;
    		m_runUdp = false;
    	}
    	
    	public void run() {
    		m_runUdp = true;
    		while(m_runUdp) {
    			try{
    				byte[] ipPacket = null;
    				synchronized (handler.m_udpQueue) {
    					ipPacket = (byte[]) handler.m_udpQueue.poll();
    				}
    				if(ipPacket != null){
    					// This value is in 32-bit words. Any value above 5 is treated as a 24-byte
    					// header, matching the 32-byte offset used in addIpPacketToQueue.
    					int ipHeaderLengthInBytes = (ipPacket[8] & 0x0F); 
    					byte[] ipPayload = null;
    					if(ipHeaderLengthInBytes > 5){
    						ipPayload = new byte[ipPacket.length - 32];
    						System.arraycopy(ipPacket, 32, ipPayload, 0, ipPayload.length);
    					}
    					else{
    						ipPayload = new byte[ipPacket.length - 28];
    						System.arraycopy(ipPacket, 28, ipPayload, 0, ipPayload.length);
    					}
    					handleUdp(ipPayload, getSourceAddress(ipPacket), getDestinationAddress(ipPacket));
    				} else{
    					try {
    						// A 50 ms idle poll keeps UDP latency lower than the 1000 ms poll of
    						// the TCP back queue.
    						Thread.sleep(50);
    					} catch (InterruptedException e) {
    						break;
    					}
    				}
    			} catch (Exception e){
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	public void release(){
    		m_runUdp = false;
    	}
    	
    	/**
    	 * Gets the UDP connection for the given source and destination addresses, creates a new one if needed
    	 * and passes data (payload) to that connection. 
    	 *
    	 * @param udpPacket			the UDP packet to be handled (includes UDP header)
    	 * @param sourceAddress		source address from IP header of the packet
    	 * @param destAddress		dest. address from IP header of the packet
    	 * @throws IOException
    	 */
    	private synchronized void handleUdp(byte[] udpPacket, byte[] sourceAddress, byte[] destAddress) throws IOException{
    		String sourceAddressString = WlanHotspotTcpUtil.convertIpAddress(sourceAddress);
    		String destAddressString = WlanHotspotTcpUtil.convertIpAddress(destAddress);
    		UdpDataConnection udpDataConnection = handler.getUdpDataConnection(destAddressString, sourceAddressString, WlanHotspotUdpUtil.getUdpDestPort(udpPacket), WlanHotspotUdpUtil.getUdpSourcePort(udpPacket));
    		if (udpDataConnection != null){
    			byte[] udpPayloadData = WlanHotspotUdpUtil.parseUdpPayloadData(udpPacket);
    			// Datagrams with an empty payload are not forwarded.
    			if (udpPayloadData.length > 0){
    				udpDataConnection.writeToServer(udpPayloadData);
    			}
    		}
    	}
    	
    	private byte[] getSourceAddress(byte[] ipPacket){
    		byte[] result = new byte[4];
    		// The source address is at IP header offset 12, which is 8 + 12 = 20 in the prefixed
    		// packet.
    		System.arraycopy(ipPacket, 20, result, 0, 4); 
    		return result;
    	}

    	private byte[] getDestinationAddress(byte[] ipPacket){
    		byte[] result = new byte[4];
    		// The destination address is at IP header offset 16, which is 8 + 16 = 24 in the
    		// prefixed packet.
    		System.arraycopy(ipPacket, 24, result, 0, 4); 
    		return result;
    	}

    }    
}
