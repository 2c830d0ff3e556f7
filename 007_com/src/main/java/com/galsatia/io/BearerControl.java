package com.galsatia.io;

import com.galsatia.jrc.JRC_Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Class provides bearer state and event listener functionality.
 * <p />
 * Using the methods defined in this class it is possible to query the current
 * state of each connection, to close them and to get the currently used
 * ip addresses.
 */
public class BearerControl implements BearerControlStates {
	
        /** Use any IP version */
	        public static final int IPANY = 0; 
        /** Use IPv4 */
	        public static final int IPV4 = 1; 
        /** Use IPv6 */
	        public static final int IPV6 = 2; 

	/** returned address is the bearers ip address */
	public static final int IPAddr = 0; 
	/** returned address is the bearers primary dns resolver */
	public static final int DNS1Addr = 1;
	/** returned address is the bearers secondary dns resolver */
	public static final int DNS2Addr = 2;


	/**
	 * One listener thread is shared by all three tables and lives for the whole class; it loops
	 * forever, so it is never stopped, and is only replaced if it has ended.
	 */
	private static ListenThread ConnLT = new ListenThread();

	/**
	 * Starts the listener thread if it is not running; a thread that has ended is replaced.
	 */
	private static synchronized void startListenThread() {
		if (!ConnLT.isAlive()) {
			try {
				ConnLT.start();
			} catch (IllegalThreadStateException e) {
				ConnLT = new ListenThread();
				ConnLT.start();
			}
		}
	}

	/**
	 * The three tables are locked separately; clearListener and callListeners never hold more than
	 * one lock at a time.
	 */
	private static Hashtable m_listenerTable = new Hashtable(4);
	private static Hashtable m_listenerTableEx = new Hashtable(4);
	private static Hashtable m_listenerTableAT = new Hashtable(4);
	
	private static JRC_Log m_log = JRC_Log.getLogger("core.uta");
	
	/**
	 * Constructor is not available to the user.
	 */	
	private BearerControl() {
	}

	/**
	 * Adds a listener to the internal listener table.
	 * <p>
	 * Events are ids from the {@link BearerControlStates}.
	 * 
	 * @param listener
	 */
	public static void addListener(BearerControlListener listener) {
		synchronized (m_listenerTable) {
			m_listenerTable.put(listener, listener);
		}

		startListenThread();
	}

	/**
	 * Removes a listener from the internal listener table
	 * 
	 * @param listener
	 */
	public static void removeListener(BearerControlListener listener) {
		synchronized (m_listenerTable) {
			m_listenerTable.remove(listener);
		}
	}

	/**
	 * Adds a listener to the internal listener table.
	 * <p>
	 * Events are of type {@link BearerControlListenerEx}.
	 * 
	 * @param listener
	 */
	public static void addListenerEx(BearerControlListenerEx listener) {
		synchronized (m_listenerTableEx) {
			m_listenerTableEx.put(listener, listener);
		}

		startListenThread();
	}

	/**
	 * Removes a listener from the internal listener table
	 * 
	 * @param listener
	 */
	public static void removeListenerEx(BearerControlListenerEx listener) {
		synchronized (m_listenerTableEx) {
			m_listenerTableEx.remove(listener);
		}
	}

	/**
	 * Adds a listener to the internal listener table.
	 * <p>
	 * Events are of type {@link BearerControlListenerAT}.
	 * 
	 * @param listener
	 */
	public static void addListenerAT(BearerControlListenerAT listener) {
		synchronized (m_listenerTableAT) {
			m_listenerTableAT.put(listener, listener);
		}
		
		startListenThread();
	}

	/**
	 * Removes a listener from the internal listener table
	 * 
	 * @param listener
	 */
	public static void removeListenerAT(BearerControlListenerAT listener) {
		synchronized (m_listenerTableAT) {
			m_listenerTableAT.remove(listener);
		}
	}

	/** Clears all registered listeners */
	public static void clearListener() {
		synchronized (m_listenerTable) {
			m_listenerTable.clear();
		}
		synchronized (m_listenerTableEx) {
			m_listenerTableEx.clear();
		}
		synchronized (m_listenerTableAT) {
			m_listenerTableAT.clear();
		}
	}

	/**
	 * Tries to hang up all currently open bearer connections
	 */
	public static void hangUp() {
		// The cid sentinels differ: -2 is used here and by the iface-only state and DNS queries,
		// -1 by hangUp(iface) and GetBearerV4Addr(iface); the meaning of each is left to the
		// native layer.
		hangUp(null, IPANY, null, null, -2);
	}

	/**
	 * Tries to hang up a connection
	 * 
	 * @param iface
	 *            Describes a connection, e.g. AT:[CID] without brackets.
	 */
	public static void hangUp(String iface) {
                 hangUp(iface, IPANY, null, null, -1);
	}

	/**
	 * Tries to hang up a connection
	 * 
	 * @param cid
	 *            of the connection to be hang up
	 */
	public static void hangUp(int cid) {
                hangUp(null, IPANY, null, null, cid);
	}

	/**
	 * Tries to hang up a connection
	 * 
	 * @param iface
	 *            Describes a connection, e.g. AT:[CID] without brackets.
	 * @param ipVersion
	 *            IPANY, IPV4 or IPV6
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 */
	public static void hangUp(String iface, int ipVersion, String user,
			String password) {
		hangUp(iface, ipVersion, user, password, -1);
	}

	/**
	 * Tries to hang up a connection
	 * 
	 * @param iface
	 *            Describes a connection, e.g. AT:[CID] without brackets.
	 * @param ipVersion
	 *            IPANY, IPV4 or IPV6
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 * @param cid
	 *            network based connection id
	 */
	public native static void hangUp(String iface, int ipVersion, String user,
			String password, int cid);

	/**
	 * Returns the connection state of a connection
	 * 
	 * @param iface
	 *            Describes the connection, e.g. AT:[CID] without brackets.
	 * @return The function returns the connection state of a specified IP
	 *         interface.
	 *         <p>
	 *         For values of ProtocolState refer to
	 *         <code>BearerControlStates</code>
	 */
	public static int GetBearerState(String iface) {
		// Passes -2 as the cid, unlike hangUp(iface), which passes -1.
		return GetBearerState(iface, IPANY, null, null, -2);
	}

	/**
	 * Gets the connection state from an activation context
	 * 
	 * @param cid
	 *            is the index in an activation context
	 * @return The function returns the connection state of a specified IP
	 *         interface.
	 *         <p>
	 *         For values of ProtocolState refer to
	 *         <code>BearerControlStates</code>
	 */
	public static int GetBearerState(int cid) {
		return GetBearerState(null, IPANY, null, null, cid);
	}

	/**
	 * Gets the connection state
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @param ipVersion
	 *            IPANY, IPV4 or IPV6
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 * @return The function returns the connection state of a specified IP
	 *         interface.
	 *         <p>
	 *         For values of ProtocolState refer to
	 *         <code>BearerControlStates</code>
	 */
	public static int GetBearerState(String iface, int ipVersion,
			String user, String password) {
		return GetBearerState(iface, ipVersion, user, password, -2);
	}

	/**
	 * Gets the connection state
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @param ipVersion
	 *            IPANY, IPV4 or IPV6
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 * @param cid
	 *            network based connection id
	 * @return The function returns the connection state of a specified IP
	 *         interface.
	 *         <p>
	 *         For values of ProtocolState refer to
	 *         <code>BearerControlStates</code>
	 */
	public native static int GetBearerState(String iface, int ipVersion,
			String user, String password, int cid);

	/**
	 * Returns the ip address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @return The ip address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV4Addr(String iface) throws IOException {
		// Passes cid -1, while the other iface-only address queries pass -2; changing either value
		// changes what the native layer receives.
		return GetBearerAddr(iface, IPV4, null, null, -1, IPAddr);
	}

	/**
	 * Returns the ip address of a connection.
	 * 
	 * @param cid
	 *            of a connection to query
	 * @return The ip address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV4Addr(int cid) throws IOException {
		return GetBearerAddr(null, IPV4, null, null, cid, IPAddr);
	}

	/**
	 * Returns the ip address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 * @param cid
	 *            network based connection id
	 * @return The ip address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV4Addr(String iface, String user,
			String password, int cid) throws IOException {
		return GetBearerAddr(iface, IPV4, user, password, cid, IPAddr);
	}

	/**
	 * Returns the primary DNS resolver address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @return The DNS resolver address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV4Dns1(String iface) throws IOException {
		return GetBearerAddr(iface, IPV4, null, null, -2, DNS1Addr);
	}

	/**
	 * Returns the primary DNS resolver address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 * @param cid
	 *            network based connection id
	 * @return The DNS resolver address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV4Dns1(String iface, String user,
			String password, int cid) throws IOException {
		return GetBearerAddr(iface, IPV4, user, password, cid, DNS1Addr);
	}

	/**
	 * Returns the secondary DNS resolver address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @return The DNS resolver address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV4Dns2(String iface) throws IOException {
		return GetBearerAddr(iface, IPV4, null, null, -2, DNS2Addr);
	}

	/**
	 * Returns the secondary DNS resolver address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 * @param cid
	 *            network based connection id
	 * @return The DNS resolver address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV4Dns2(String iface, String user,
			String password, int cid) throws IOException {
		return GetBearerAddr(iface, IPV4, user, password, cid, DNS2Addr);
	}

	/**
	 * Returns the ipv6 address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @return The ipv6 address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV6Addr(String iface) throws IOException {
		return GetBearerAddr(iface, IPV6, null, null, -2, IPAddr);
	}

	/**
	 * Returns the ipv6 address of a connection.
	 * 
	 * @param cid
	 *            of a connection to query
	 * @return The ipv6 address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV6Addr(int cid) throws IOException {
		return GetBearerAddr(null, IPV6, null, null, cid, IPAddr);
	}

	/**
	 * Returns the ipv6 address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 * @param cid
	 *            network based connection id
	 * @return The ipv6 address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV6Addr(String iface, String user,
			String password, int cid) throws IOException {
		return GetBearerAddr(iface, IPV6, user, password, cid, IPAddr);
	}

	/**
	 * Returns the primary DNS resolver address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @return The DNS resolver address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV6Dns1(String iface) throws IOException {
		return GetBearerAddr(iface, IPV6, null, null, -2, DNS1Addr);
	}

	/**
	 * Returns the primary DNS resolver address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 * @param cid
	 *            network based connection id
	 * @return The DNS resolver address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV6Dns1(String iface, String user,
			String password, int cid) throws IOException {
		return GetBearerAddr(iface, IPV6, user, password, cid, DNS1Addr);
	}

	/**
	 * Returns the secondary DNS resolver address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @return The DNS resolver address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV6Dns2(String iface) throws IOException {
		return GetBearerAddr(iface, IPV6, null, null, -2, DNS2Addr);
	}

	/**
	 * Returns the secondary DNS resolver address of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 * @param cid
	 *            network based connection id
	 * @return The DNS resolver address
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public static String GetBearerV6Dns2(String iface, String user,
			String password, int cid) throws IOException {
		return GetBearerAddr(iface, IPV6, user, password, cid, DNS2Addr);
	}

	/**
	 * Returns the different addresses of a connection.
	 * 
	 * @param iface
	 *            Describes the connection to query, e.g. AT:[CID] without brackets.
	 * @param ipVersion
	 *            IPANY, IPV4 or IPV6
	 * @param user
	 *            A user identification for each connection.
	 * @param password
	 *            A password for each connection.
	 * @param cid
	 *            network based connection id
	 * @param addrType
	 *            Describes the type of address to be queried (IPAddr,
	 *            DNS1Addr or DNS2Addr).
	 * @return The requested address of the connection
	 * @throws IOException
	 *             If the address cannot be determined.
	 */
	public native static String GetBearerAddr(String iface, int ipVersion,
			String user, String password, int cid, int addrType) throws IOException;

	/**
	 * Returns a list of available connections with their names
	 * 
	 * @return The connections as list of names
	 */
	public native static String[] GetBearerList();

	/**
	 * Gets the connection type from an CID
	 * 
	 * @param cid of a connection
	 * @return The function here returns the connection type of a specified IP interface.
	 */
	public native static int GetConnectionType(int cid);

	/**
	 * Gets the connection activation status from an CID
	 * 
	 * @param cid of a connection
	 * @return the function returns the connection activation status of a specified IP interface.
	 */
	public native static int GetConnectionActivationStatus(int cid);

	/**
	 * Blocks until the state of a connection changes.
	 * 
	 * @param iface
	 *            receives the name describing the connection
	 * @param cid
	 *            receives the cid of the connection
	 * @param nwCid
	 *            receives the networks own cid
	 * @return the new state
	 */
	private native static int waitStateChange(String[] iface, int[] cid, int[] nwCid);

	/**
	 * Native method.
	 */
	private native void finalize_2();

	private static class ListenThread extends Thread {
		/**
		 * Each table is snapshotted under its own lock and all listeners are called outside every
		 * lock, so a listener may add or remove listeners while being called.
		 */
		private static void callListeners(int state, String iface, int cid, int NWCID) {
			BearerControlListener[] BCLlistener = null;
			BearerControlListenerEx[] BCLlistenerEx = null;
			BearerControlListenerAT[] BCLlistenerAT = null;

			int i;
			int tableSize;
			int tableSizeEx;
			int tableSizeAT;

			synchronized (BearerControl.m_listenerTable) {
				tableSize = BearerControl.m_listenerTable.size();
				if (tableSize > 0) {
					i = 0;
					BCLlistener = new BearerControlListener[tableSize];
					Enumeration list = BearerControl.m_listenerTable.elements();
					while (list.hasMoreElements()) {
						BCLlistener[i] = (BearerControlListener)list.nextElement();
						i++;
					}
				}
			}

			synchronized (BearerControl.m_listenerTableEx) {
				tableSizeEx = BearerControl.m_listenerTableEx.size();
				if (tableSizeEx > 0) {
					i = 0;
					BCLlistenerEx = new BearerControlListenerEx[tableSizeEx];
					Enumeration list = BearerControl.m_listenerTableEx.elements();
					while (list.hasMoreElements()) {
						BCLlistenerEx[i] = (BearerControlListenerEx)list.nextElement();
						i++;
					}
				}
			}

			synchronized (BearerControl.m_listenerTableAT) {
				tableSizeAT = BearerControl.m_listenerTableAT.size();
				if (tableSizeAT > 0) {
					i = 0;
					BCLlistenerAT = new BearerControlListenerAT[tableSizeAT];
					Enumeration list = BearerControl.m_listenerTableAT.elements();
					while (list.hasMoreElements()) {
						BCLlistenerAT[i] = (BearerControlListenerAT)list.nextElement();
						i++;
					}
				}
			}
			// Plain listeners get only the state, Ex listeners get iface and NWCID, and AT
			// listeners get cid and NWCID, always in this order for every event.
			for (i = 0; i < tableSize; i++) {
				// A runtime exception thrown by a listener is ignored so the shared thread keeps running.
				try {
					BCLlistener[i].stateChanged(state);
				} catch (RuntimeException e) {
				}
			}
			for (i = 0; i < tableSizeEx; i++) {
				try {
					BCLlistenerEx[i].stateChanged(iface, state, NWCID);
				} catch (RuntimeException e) {
				}
			}
			for (i = 0; i < tableSizeAT; i++) {
				try {
					BCLlistenerAT[i].stateChanged(cid, state, NWCID);
				} catch (RuntimeException e) {
				}
			}
		}

		public ListenThread() {
		}

		public void run() {
			int state;

			setPriority(Thread.MAX_PRIORITY);
			
			while (true) {
				// New one-element arrays serve as out-parameters for each wait, so values from one
				// event are never passed on with the next.
				String[] iface = new String[1];
				int[] cid = new int[1];
				int[] NWCID = new int[1];
				state = waitStateChange(iface, cid, NWCID);
				callListeners(state, iface[0], cid[0], NWCID[0]);
			}
		}
	}

}
