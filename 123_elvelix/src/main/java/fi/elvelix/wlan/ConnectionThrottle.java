package fi.elvelix.wlan;

import org.apache.commons.logging.Log;
import fi.elvelix.a1.system.utils.IConnector;
import fi.elvelix.a11.system.wlan.WlanHotspotTcpUtil;

import java.util.Hashtable;
import java.util.Vector;

public final class ConnectionThrottle 
{							
	private CommandSender host;
	
	private IConnector transport;
	
	private static final Object lock = new Object();
	
	// IPv4 header help
	// 01  IP vers. - TCP/IP protocol version = 4 for IPv4,
	// 02  Type of service 00 = normal
	// 03-04 total size including the header
	// 05-06 packet number/unique id. This number can be used for reconstructing fragmented packets.
	// 07-08 fragment offset
	// 09 Time to live. The maximum number of hops before reaching the destination.
	// 0a Protocol 01 = ICMP. Other valid protocol codes are 6 for TCP and 17 for UDP.
	// 0b-0c Header checksum. This value is only calculated for header bytes, not payload.
	// 0d-10 Source IP
	// 11-14 Destination IP

   static volatile int retryLimit = 15;
   static private boolean loggingEnabled = true;
   
   private static volatile long blockedUntil = 0;
   
   private static Log logger;
   
	
	public ConnectionThrottle(CommandSender host, IConnector transport, Log logger)
	{
		super();
		new Hashtable();
		new Hashtable();
		this.host = host;
		// The logger is static, so the last instance constructed sets the logger that every
		// instance and the static log method use.
		this.logger = logger;
		this.transport = transport;
		
	}
	
	
	public final void onData(byte[] data)
	{
		

		
	}

    public static byte[] buildFrame(int num, byte[] srcIp, byte[] destIp, byte[] data) 
    {
    	byte[] ret = null;
		// The lock is static, so frames are built one at a time across all instances.
		synchronized (lock) 
		{
	    	
	    	//Header
	    	byte[] ipHeader = new byte[20];
	    	// 0x45 means version 4 with a header length of 5 words of 4 bytes, which matches the
	    	// fixed 20-byte header built here.
	    	ipHeader[0] = (byte) 0x45;
	    	ipHeader[1] = 0;
	    	
	    	// A null payload is counted as zero here, but the copy further down still dereferences
	    	// data, so callers must pass a non-null array.
	    	int totalSize = ipHeader.length + (data != null ? data.length : 0);
			
	    	ipHeader[2] = (byte) (totalSize >> 8);
	    	ipHeader[3] = (byte) (totalSize);
			ipHeader[4] = 0;
			ipHeader[5] = 0;
	    	ipHeader[6] = 0;
	    	ipHeader[7] = (byte) 0;
	    	ipHeader[8] = (byte) 0xff;
	    	// The num argument goes into the protocol byte, for example 17 for UDP or 6 for TCP.
	    	ipHeader[9] = (byte) num;
			
	    	ipHeader[10] = 0;
	    	ipHeader[11] = 0;
			
	    	// Only the first four bytes of each address are read, so both arrays must hold at
	    	// least four bytes.
	    	ipHeader[12] = srcIp[0];
	    	ipHeader[13] = srcIp[1];
	    	ipHeader[14] = srcIp[2];
	    	ipHeader[15] = srcIp[3];
					
	    	ipHeader[16] = destIp[0];
	    	ipHeader[17] = destIp[1];
	    	ipHeader[18] = destIp[2];
	    	ipHeader[19] = destIp[3];
					
	    	// Calculate Checksum
	    	ipHeader[10] = 0;
	    	ipHeader[11] = 0;
	    	
	    	
	    	// The checksum field must be zero while the sum is taken, because the sum covers the
	    	// whole 20-byte header including that field.
	    	long checkSum = WlanHotspotTcpUtil.calculateTcpIpCheckSum(ipHeader, null);
	    	ipHeader[10] = (byte)((checkSum >> 8) & 0xff);
	    	ipHeader[11] = (byte)(checkSum & 0xff);
				
	    	byte[] both = new byte[ipHeader.length + data.length];
	    	System.arraycopy(ipHeader, 0, both, 0, ipHeader.length);
    		System.arraycopy(data, 0, both, ipHeader.length, data.length);
	        
	    	byte[] header = new byte[8];
	    	header[0] = (byte)27;
	    	header[1] = (byte)82;
	    	header[2] = (byte)58;
	    	// The length is written as four ASCII digits, so a frame body of 1300 bytes gives
	    	// "1300"; a body of 10000 bytes or more no longer fits and the first digit goes past
	    	// '9'.
	    	header[3] = (byte)((both.length / 1000 ) + 48);
	    	header[4] = (byte)(((both.length % 1000) / 100) + 48);
	    	header[5] = (byte)(((both.length % 100) / 10) + 48);
	    	header[6] = (byte)((both.length % 10) + 48);
	    	header[7] = (byte)58;
	    	
	        
	        ret = new byte[header.length + both.length];
    		System.arraycopy(header, 0, ret, 0, header.length);
    		System.arraycopy(both, 0, ret, header.length, both.length);
		}
    	
    	
    	return ret;
    }
    
    /**
     * Blocks opening new connections for 10s.
     * @param multiplexerRetryCount
     */
    static void blockNewConnections(int multiplexerRetryCount)
	{
		int waitTime = 10000;
		log("Preventing opening a new connection for " + waitTime + "ms"
				+ ", TCP conns: " + tcpConnections.size()
				+ ", UDP conns: " + udpConnections.size());
		// Any attempt before this time is refused by isConnectionAllowed; calling this again
		// pushes the deadline out by another 10s from now.
		blockedUntil = System.currentTimeMillis() + waitTime;
	}


    /**
     * Returns whether it is allowed to open a new connection or not.
     */
	static boolean isConnectionAllowed()
	{
		// The comparison is strict, so a call in the very millisecond the block ends is still
		// refused.
		boolean isAllowed = System.currentTimeMillis() > blockedUntil;
		if(!isAllowed)
		{
			log("Opening new connection is not yet allowed because IO Error -137!");
		}
		return isAllowed;
	}

	private static Vector udpConnections = new Vector();


	private static Vector tcpConnections = new Vector();



	public static void log(String string) 
	{
    	// Nothing is logged until an instance has been constructed and has supplied a logger.
    	if(loggingEnabled && logger != null && logger.isDebugEnabled())
    		logger.debug("[WLAN] "+ string);
	}
	
}
