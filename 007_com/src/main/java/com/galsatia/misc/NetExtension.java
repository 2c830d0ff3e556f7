package com.galsatia.misc;

import com.galsatia.debug.Debug;
import com.sun.midp.io.HostAddress;
import com.sun.midp.io.ProfileSetting;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * IP Network extension API
 */
public class NetExtension{
	/** private constructor to allow use of class as static only */
	private NetExtension(){};

	/** TCP option for number of retransmissions SYN, SYN/ACK messages */
	public static final byte SOCK_SNDTIMEO = 36;
	/** option for Max. number of retransmissions for data and FIN segment. (not used for SYN) */
	public static final byte SOCK_MAX_RETR = 37;
	/** UACK value within a TCP segment, in seconds */
	public static final byte SOCK_UACK = 38;
	/** how many retransmissions before reporting a problem to ICMP */
	public static final byte SOCK_SYNCACHE_REXMTLIMIT = 39;
	/** sync cache timeout seconds; how long connection requests survive in the cache */
	public static final byte SOCK_SYNCACHE_MAXTIMEOUT = 40;

	/** ENOERROR, no error */
	public static final int ENOERROR = 0;
	
	/** EOK, everything ok */
	public static final int EOK = 0;
	/** EBADF, bad socket descriptor */
	public static final int EBADF = 2;
	/** EFAULT, invalid pointer */
	public static final int EFAULT = 3;
	/** EINVAL, invalid function specific parameter */
	public static final int EINVAL = 4;
	/** EMFILE, not enough socket */
	public static final int EMFILE = 5;
	/** EWOULDBLOCK, operation would block */
	public static final int EWOULDBLOCK = 6;
	/** EALREADY, a connection is already in progress */
	public static final int EALREADY = 7;
	/** EDESTADDRREQ, the socket type requires a peer address (destination address) */
	public static final int EDESTADDRREQ = 8;
	/** EMSGSIZE, the message is too large to be sent as one datagram */
	public static final int EMSGSIZE = 9;
	/** ENOTSUPP, function not supported */
	public static final int ENOTSUPP = 10;
	/** EOPNOTSUPP, operation not supported on socket */
	public static final int EOPNOTSUPP = 11;
	/** EADDRINUSE, local address already bound to another socket */
	public static final int EADDRINUSE = 12;
	/** ENETDOWN, all interfaces in the network are down (network unreachable) */
	public static final int ENETDOWN = 13;
	/** ECONNABORTED, connection aborted */
	public static final int ECONNABORTED = 14;
	/** ECONNRESET, connection reset by peer */
	public static final int ECONNRESET = 15;
	/** ENOBUFS, no more buffers in system */
	public static final int ENOBUFS = 16;
	/** EISCONN, socket is already connected */
	public static final int EISCONN = 17;
	/** ENOTCONN, socket is not connected */
	public static final int ENOTCONN = 18;
	/** ESHUTDOWN, socket buffer already closed by socket function 'close' */
	public static final int ESHUTDOWN = 19;
	/** ETIMEDOUT, read, write, connect attempt timeout */
	public static final int ETIMEDOUT = 20;
	/** ECONNREFUSED, connection request was rejected  */
	public static final int ECONNREFUSED = 21;
	/** EHOSTUNREACH, host unreachable */
	public static final int EHOSTUNREACH = 22;
	/** EUNEXPECTED, unexpected error */
	public static final int EUNEXPECTED = 23;
	/** EHOST_NOT_FOUND, obsolete to be compatible with WINSOCK and BSD */
	public static final int EHOST_NOT_FOUND = 24;
	/** EACC, not allowed to perform the requested operation */
	public static final int EACC = 28;
	/** EADDRNOTAVAIL, local address not available */
	public static final int EADDRNOTAVAIL = 29;
	/** EAFNOSUPPORT, address family not supported */
	public static final int EAFNOSUPPORT = 30;
	/** EHOSTDOWN, remote host is down */
	public static final int EHOSTDOWN = 31;
	/** EINPROGRESS, operation now in progress */
	public static final int EINPROGRESS = 32;
	/** EINTR, call interrupted (previously blocking call will fail) */
	public static final int EINTR = 33;
	/** ENETRESET, network reset */
	public static final int ENETRESET = 34;
	/** ENETUNREACH, subnet unreachable */
	public static final int ENETUNREACH = 35;
	/** ENOPROTOOPT, protocol not available */
	public static final int ENOPROTOOPT = 36;
	/** ENOTSOCK, socket descriptor not valid */
	public static final int ENOTSOCK = 37;
	/** EPFNOSUPPORT, protocol family not supported */
	public static final int EPFNOSUPPORT = 38;
	/** EPROTONOSUPPORT, protocol not supported */
	public static final int EPROTONOSUPPORT = 39;
	/** EPROTOTYPE, socket type doesn't match protocol */
	public static final int EPROTOTYPE = 40;
	/** ESOCKTNOSUPPORT, socket type is not supported for the specified address family */
	public static final int ESOCKTNOSUPPORT = 41;
	/** ECONNCLOSE, connection closed */
	public static final int ECONNCLOSE = 48;
	/** PDP-Error-Codes, LCP-Nego was not possible */
	public static final int PDP_LCP_FAILED = 84;
	/** PDP_PAP-Auth failed */
	public static final int PDP_PAP_AUTH_FAILED = 85;
	/** PDP_CHAP-Auth failed */
	public static final int PDP_CHAP_AUTH_FAILED = 86;
	/** PDP_IPCP-Nego was not possible */
	public static final int PDP_IPCP_FAILED = 87;
	/** PDP_bad context (Bearer) descriptor */
	public static final int PDP_BADF = 88;
	/** PDP_CANNOTOBTAINCTX, cannot obtain context */
	public static final int PDP_CANNOTOBTAINCTX = 89;
	/** PDP_INTERNAL1, internal error 1 */
	public static final int PDP_INTERNAL1 = 90;
	/** PDP_INTERNAL2, internal error 2 */
	public static final int PDP_INTERNAL2 = 91;
	/** PDP_NOAUTHREQ, PDP no authentication required for this kind of PDP context */
	public static final int PDP_NO_AUTH_REQ = 92;
	/** PDP_INTERNAL3, internal error 3 */
	public static final int PDP_INTERNAL3 = 93;
	/** PDP_CANNOTCONNECT, PDP cannot connect (could not establish PPP link) */
	public static final int PDP_CONNECT_FAILED = 94;
	/** PDP_INTERNAL4, internal error 4 */
	public static final int PDP_INTERNAL4 = 95;
	/** PDP_NOIPRCVD, PDP no IP address received */
	public static final int PDP_NO_IP_RECEIVED = 96;
	/** PDP_NONETWORKID, PDP no network id has been released for this network */
	public static final int PDP_NO_NETWORK_ID = 97;
	/** PDP_NETWORKNOTUP, PDP network is not up */
	public static final int PDP_NETWORK_NOT_UP = 98;
	/** PDP_INTERNAL5, internal error 5 */
	public static final int PDP_INTERNAL5 = 99;
	/** PDP_NODNSRCVD, PDP no primary or secondary DNS address received */
	public static final int PDP_NO_DNS_RECEIVED = 100;

	/** DNS_ENODATA, no address for host name found */
	public static final int DNS_ENODATA = 120;
	/** DNS_ETIMEOUT. timeout getting DNS info, host may still exist but no IP address can be returned yet */
	public static final int DNS_ETIMEOUT = 121;
	/** DNS_ECONNREFUSED, DNS connection refused; no further information available */
	public static final int DNS_ECONNREFUSED = 122;
	/** DNS_EDESTRUCTION, socket closed while resolving */
	public static final int DNS_EDESTRUCTION = 123;
	/** DNS_EINVALIDPARAM, invalid parameter */
	public static final int  DNS_EINVALIDPARAM = 124;
	/** DNS_EINVALIDSERVER, error in the DNS server */
	public static final int  DNS_EINVALIDSERVER = 125;
	/** DNS_UNDEFINED, undefined DNS error */
	public static final int  DNS_UNDEFINED = 126;

	/** INTERNAL_NETWORK_ERROR, internal network error */
	public static final int INTERNAL_NETWORK_ERROR = 1000;

	/**
	 * Returns the last received IP error
	 */
	public static int LastNetError(){
		// Returns the code stored natively for the last IP operation, to be compared with the
		// constants above. EOK and ENOERROR are both 0, and the PDP, DNS and
		// INTERNAL_NETWORK_ERROR groups occupy separate ranges.
		return nativeLastNetError();
	}
	
	/**
	 * change the hostname to an address
	 */
	public static String Hostname(String hostname) throws ConnectionNotFoundException, IOException {
		Debug.Net("enter Hostname host = " + hostname);
		
		// The profile id has to be read from the original string before setProfile strips the
		// profile part, because only the plain hostname is handed to HostAddress.
		int	profile_id = ProfileSetting.getProfileId(hostname);
		String plain_hostname = ProfileSetting.setProfile(hostname);
		HostAddress addr = new HostAddress(plain_hostname, profile_id);
		
		// An unresolved name gives an empty address, not null, so this check is the only way
		// failure reaches the caller. The message is concatenated with no space before the
		// hostname.
		if (addr.isEmpty()) {
			throw new ConnectionNotFoundException("Could not resolve hostname"+plain_hostname);
		}
		
		Debug.Net("leave Hostname");
		// Only the preferred address is returned as text, so any further resolved addresses are
		// dropped.
		return HostAddress.addrToString0(addr.getPreferred());
	}

	/**
	 * Reverse lookup of an address string. The profile id is taken from the raw input and the
	 * stripped address goes to native code; any failure shows up only as whatever the native call
	 * returns.
	 */
	public static String HostbyAddr(String hostaddr) throws IOException {
		Debug.Net("enter HostbyAddr hostaddr = " + hostaddr);
		
		int	profile_id = ProfileSetting.getProfileId(hostaddr);
		String plain_hostaddr = ProfileSetting.setProfile(hostaddr);
		
		Debug.Net("leave HostbyAddr");
		return nativeHostByAddr(plain_hostaddr,profile_id);
	}
    
	/**
	 * Ping a host
	 * @param host name or IP address as string
	 * @param maxwait maximum waiting time in ms or 0 for blocking
	 * @param times number of pings - only the last known result will be returned
	 * @param length of ping requests to be sent
	 * @param interval in ms between consecutive ping requests.
	 * @param ttl number of routers to pass
	 * @param res object to write response
	 * @return 		result of the last valid Ping
	 */
	public static int Ping(String host, int maxwait, int times, int length, int interval, int ttl, PingResponse res) throws ConnectionNotFoundException, IOException, IllegalArgumentException {
		// The profile id comes from the raw host string, and Hostname then resolves that same
		// string to an address, so nativePing always receives a literal address and never a name.
		// A name that cannot be resolved throws ConnectionNotFoundException before any ping is
		// sent.
		int	profile_id = ProfileSetting.getProfileId(host);
		return nativePing(Hostname(host), profile_id, maxwait, times, length, interval, ttl, res);
	}

	/**
	 * Ping a host
	 * @param host name or IP address as string
	 * @param maxwait maximum waiting time in ms or 0 for blocking
	 * @param times number of pings - only the last known result will be returned
	 * @param length of ping requests to be sent
	 * @param interval in ms between consecutive ping requests.
	 * @param ttl number of routers to pass
	 * @return 		result of the last valid Ping
	 */
	public static int Ping(String host, int maxwait, int times, int length, int interval, int ttl) throws ConnectionNotFoundException, IOException, IllegalArgumentException {
		// A throwaway PingResponse is passed because the native call needs somewhere to write its
		// results; callers that want the statistics must use the overload that takes res.
		return Ping(host, maxwait, times, length, interval, ttl, new PingResponse());
	}

	/**
	 * Ping a host
	 * @param host name or IP address as string
	 * @param maxwait maximum waiting time in ms or 0 for blocking
	 * @param times number of pings - only the last known result will be returned
	 * @param length of ping requests to be sent
	 * @param interval in ms between consecutive ping requests.
	 * @return 		result of the last valid Ping
	 */
	public static int Ping(String host, int maxwait, int times, int length, int interval) throws ConnectionNotFoundException, IOException, IllegalArgumentException {
		// Default ttl of 128 routers.
		return Ping(host, maxwait, times, length, interval, 128);
	}

	/**
	 * Ping a host
	 * @param host name or IP address as string
	 * @param maxwait maximum waiting time in ms or 0 for blocking
	 * @param times number of pings - only the last known result will be returned
	 * @param length of ping requests to be sent
	 * @return 		result of the last valid Ping
	 */
	public static int Ping(String host, int maxwait, int times, int length) throws ConnectionNotFoundException, IOException, IllegalArgumentException {
		// Default interval of 1000 ms between requests.
		return Ping(host, maxwait, times, length, 1000);
	}

	/**
	 * Ping a host
	 * @param host name or IP address as string
	 * @param maxwait maximum waiting time in ms or 0 for blocking
	 * @param times number of pings - only the last known result will be returned
	 * @return 		result of the last valid Ping
	 */
	public static int Ping(String host, int maxwait, int times) throws ConnectionNotFoundException, IOException, IllegalArgumentException {
		// Default request length of 32.
		return Ping(host, maxwait, times, 32);
	}

	/**
	 * Ping a host
	 * @param host name or IP address as string
	 * @param maxwait maximum waiting time in ms or 0 for blocking
	 * @return 		result of the last valid Ping
	 */
	public static int Ping(String host, int maxwait) throws ConnectionNotFoundException, IOException, IllegalArgumentException {
		// Default of a single ping, so the returned result is the result of that one ping.
		return Ping(host, maxwait, 1);
	}

	/**
	 * Ping a host
	 * @param host name or IP address as string
	 * @return 		result of the last valid Ping
	 */
	public static int Ping(String host) throws ConnectionNotFoundException, IOException, IllegalArgumentException {
		// Default maxwait of 5000 ms, so the bare call never blocks without limit (0 would block).
		return Ping(host, 5000);
	}

	
	/**
	 * set maximum number of SYN retransmissions
	 */
	public static void SetTcpNR(int nr) throws IOException {
		nativeSetTcpNr(nr);
	}
	/**
	 * set maximum number of data retransmissions
	 */
	public static void SetTcpOT(int ot) throws IOException {
		nativeSetTcpOt(ot);
	}
	
	/**
	 * The set and get pairs below hand values straight to native code with no range check in Java;
	 * a rejected value surfaces only as the native IOException.
	 */
	public static void SetTcpSNR(int nr) throws IOException {
		nativeSetTcpSnr(nr);
	}
	
	public static void SetTcpSMRT(int nr) throws IOException {
		nativeSetTcpSmrt(nr);
	}
	
	public static void SetTcpIRT(int nr) throws IOException {
		nativeSetTcpIrt(nr);
	}
	
	/**
	 * Each getter turns a negative native value into an IOException, so callers always receive a
	 * value of 0 or more.
	 */
	public static int GetTcpNR() throws IOException {
		return checkVal(nativeGetTcpNr());
	}
	
	public static int GetTcpOT() throws IOException {
		return checkVal(nativeGetTcpOt());
	}
	
	public static int GetTcpSNR() throws IOException {
		return checkVal(nativeGetTcpSnr());
	}
	
	public static int GetTcpSMRT() throws IOException {
		return checkVal(nativeGetTcpSmrt());
	}
	
	public static int GetTcpIRT() throws IOException {
		return checkVal(nativeGetTcpIrt());
	}
	
	/**
	 * A negative value means the option has no value, so 0 is still returned as a valid setting.
	 */
	private static int checkVal(int out) throws IOException {
		if ( out < 0 ) throw new IOException("value not set");
		return out;
	}


	// -----------------------------------
	// ---- private native methods
	// -----------------------------------
	private static native int 		nativePing(String host, int profile_id, int maxwait, int times, int length, int interval, int ttl, PingResponse res);
	private static native int 		nativeLastNetError();

	private static native void 		nativeSetTcpNr(int nr) throws IOException;
	private static native void 		nativeSetTcpOt(int ot) throws IOException;
	private static native void 		nativeSetTcpSnr(int nr) throws IOException;
	private static native void 		nativeSetTcpSmrt(int smrt) throws IOException;
	private static native void 		nativeSetTcpIrt(int irt) throws IOException;
	private static native int 		nativeGetTcpNr() throws IOException;
	private static native int 		nativeGetTcpOt() throws IOException;
	private static native int 		nativeGetTcpSnr() throws IOException;
	private static native int 		nativeGetTcpSmrt() throws IOException;
	private static native int 		nativeGetTcpIrt() throws IOException;
	private static native String 	nativeHostByAddr(String hostaddr, int profile_id);

}
