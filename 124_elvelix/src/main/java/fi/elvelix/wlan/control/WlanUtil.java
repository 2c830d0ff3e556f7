/*
 * Static helpers for the WLAN data path. buildPacket wraps a payload in an IPv4 header and an ESC
 * R length prefix. blockNewConnections and isConnectionAllowed share a time deadline that gates
 * new connections, and log writes debug lines tagged [WLAN]. The logger is static and each
 * constructor sets it, so the logger of the most recently built instance serves every static call.
 */
package fi.elvelix.wlan.control;

import org.apache.commons.logging.Log;
import fi.elvelix.a1.system.utils.IConnector;
import fi.elvelix.a11.system.wlan.WlanHotspotTcpUtil;

import java.util.Hashtable;
import java.util.Vector;

public final class WlanUtil {

    private static final Object SYNC_LOCK = new Object();
    private IConnector configStore;
    
    volatile static int retryCount = 15;
    private static Log logger;
    private static boolean log = true;
    //List of active UDP connections
    private static Vector udpConnections = new Vector();
    //List of active TCP connections
    private static Vector tcpConnections  = new Vector();
 
    /**
     * Zero means no block; otherwise it is an absolute wall-clock time in milliseconds.
     */
    private static volatile long blockedUntilMillis = 0;
    private WlanModuleLink listener;

    
    /**
     * Create a new WLAN util object.
     * 
     * @param handler
     *            listener to handle the received data.
     * @param configStore
     *            persistent store for settings.
     * @param logger
     *            logger instance.
     */
    public WlanUtil(WlanModuleLink handler, IConnector configStore,
            Log logger) {
        this.listener = handler;
        WlanUtil.logger = logger;

        Hashtable request = new Hashtable();
        Hashtable response = new Hashtable();

        this.configStore = configStore;
    }
    
    public void onData(byte[] data){}
    
    /**
     * srcAddr and destAddr must hold at least four bytes; only the first four are copied.
     */
    public static byte[] buildPacket(int protocol, byte[] srcAddr, byte[] destAddr, byte[] data) {
        byte[] ret;
        
        synchronized (SYNC_LOCK) {
            // A fixed 20-byte IPv4 header with no options: byte 0 of 0x45 encodes version 4 and a
            // length of five 32-bit words, and the TTL is 255.
            byte[] ipHeader = new byte[20];
            //ip version + header length
            ipHeader[0] = 0x45;
            //tos
            ipHeader[1] = 0;
            //total length
            byte[] hdr = ipHeader;
            // The total length counts header plus payload and is stored big-endian in bytes 2 and
            // 3; for 30 payload bytes it is 50, giving 0x00 and 0x32.
            int totalLength = ipHeader.length + (data == null?0:data.length);
            hdr[2] = (byte) (totalLength >> 8);
            ipHeader[3] = (byte) (totalLength);
            //ID
            ipHeader[4] = 0;
            ipHeader[5] = 0;
            //flags + fragment offset
            ipHeader[6] = 0;
            ipHeader[7] = 0;
            //TTL
            ipHeader[8] = (byte) 0xff;
            //protocol
            ipHeader[9] = (byte) protocol;
            //checksum
            ipHeader[10] = 0x00;
            ipHeader[11] = 0x00;
            //Source address
            ipHeader[12] = srcAddr[0];
            ipHeader[13] = srcAddr[1];
            ipHeader[14] = srcAddr[2];
            ipHeader[15] = srcAddr[3];
            //Dest address
            ipHeader[16] = destAddr[0];
            ipHeader[17] = destAddr[1];
            ipHeader[18] = destAddr[2];
            ipHeader[19] = destAddr[3];
            
            //IP checksum
            hdr = ipHeader;
            // The checksum field is zeroed before the sum is computed over the header, and the
            // result is then stored high byte first in bytes 10 and 11.
            hdr[10] = 0x00;
            hdr[11] = 0x00;
            long check = WlanHotspotTcpUtil.calculateTcpIpCheckSum(hdr, null);
            hdr[10] = (byte) (0xFF & (check >> 8));
            hdr[11] = (byte) (0xFF & (check >> 0));
            
            // The IP packet is the header followed by the payload.
            byte[] ipPacket = new byte[ipHeader.length + data.length];
            System.arraycopy(ipHeader, 0, ipPacket, 0, ipHeader.length);
            System.arraycopy(data, 0, ipPacket, ipHeader.length, data.length);
            
            
            //Length prefix
            byte[] HEX_PREFIX = new byte[] { 27, 82, ':',
                    (byte) (48 + (ipPacket.length / 1000)),
                    (byte) (48 + ((ipPacket.length % 1000) / 100)),
                    (byte) (48 + ((ipPacket.length % 100) / 10)),
                    (byte) (48 + (ipPacket.length % 10)), ':' };

            // The prefix is ESC, 'R', ':', four ASCII decimal digits of the IP packet length, and
            // ':'; a 50-byte packet gives the digits 0, 0, 5, 0, and the four digits cover lengths
            // up to 9999.
            byte[] packet = new byte[HEX_PREFIX.length + ipPacket.length];

            //Append the pre-built header
            System.arraycopy(HEX_PREFIX, 0, packet, 0, HEX_PREFIX.length);

            //Append data bytes
            System.arraycopy(ipPacket, 0, packet, HEX_PREFIX.length, ipPacket.length);
            ret = packet;
        }
        return ret;
    }

    static void blockNewConnections(int timeout) {
        // The block lasts 10000 ms from now, the same value the log message reports.
        WlanUtil.log("Preventing opening a new connection for " + 10000
                + "ms, TCP conns: " + tcpConnections.size()
                + ", UDP conns: " + udpConnections.size());
        blockedUntilMillis = System.currentTimeMillis() + 10000;
    }

    static boolean isConnectionAllowed() {
        // The comparison is strict: a block set at time 1000 gives a deadline of 11000, so a
        // connection is still refused at 11000 and allowed from 11001.
        boolean connectionAllowed = System.currentTimeMillis()>blockedUntilMillis;
        if(!connectionAllowed){
            WlanUtil.log("Opening new connection is not yet allowed because IO Error -137!");
        }
        return connectionAllowed;
    }

    public static void log(String msg) {
        // Silent until a constructor has supplied a logger, and while debug level is off.
        if (log && logger != null && logger.isDebugEnabled()) {
            logger.debug("[WLAN] " + msg);
        }
    }
}
