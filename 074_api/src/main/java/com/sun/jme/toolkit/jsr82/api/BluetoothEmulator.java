/*
 * Keeps an in-memory model of emulated Bluetooth devices plus the client connections and server
 * notifiers opened between them, and answers each emulator call by finding a device by address or
 * a connection by handle. start must run first, because it creates the device and connection sets
 * that nearly every method scans. A server creates a notifier and puts it into listen mode. A
 * client creates a connection and then connects it to that notifier by device address and PSM.
 * Both ends then move data through the one shared BTConnection, and the callback registered for
 * each address is told about arrivals, closes and accepts. Inquiry and service-record searches run
 * on new threads and report only through the callback of the requesting address.
 */
package com.sun.jme.toolkit.jsr82.api;

import com.sun.kvem.midp.io.j2se.bt.bcc.BTClientCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.bluetooth.UUID;

import org.apache.log4j.Logger;

public class BluetoothEmulator implements BluetoothEmulatorMBean {

	/** Constant for successful record searching */
	private static final int JAVACALL_BT_SERVICE_SEARCH_OK = 1;

	/** Constant for record searching error */
	private static final int JAVACALL_BT_SERVICE_SEARCH_ERROR = 3;

	/** Constant for record not found error */
	private static final int JAVACALL_BT_SERVICE_SEARCH_NO_RECORDS = 4;

	/** Logger */
	private static final Logger LOGGER = Logger
			.getLogger(BluetoothEmulator.class);

	/** Set of registered devices */
	private HashSet<BluetoothDevice> devices = null;

	/** Set of created connections */
	private HashSet<BTConnectionInterface> connections = null;

	/** Map of client callbacks keyed by device address */
	private final HashMap<Long, BTClientCallback> btClientCallbacks = new HashMap<Long, BTClientCallback>();

	/**
	 * Must be called before any other method, since both sets stay null until here; calling it
	 * again replaces them with empty sets and so forgets every device and connection.
	 */
	@Override
	public void start() throws Exception {
		devices = new HashSet<BluetoothDevice>();
		connections = new HashSet<BTConnectionInterface>();
	}

	@Override
	public void stop() throws Exception {
	}

	/**
	 * Addresses stay unique: a taken address is bumped by one until free, and the address actually
	 * used is returned. With 0x10 and 0x11 registered, a request for 0x10 yields 0x12.
	 */
	@Override
	public long registerDevice(long btAddress, String btFriendlyName) {
		while (getBluetoothDevice(btAddress) != null) {
			btAddress++;
		}
		devices.add(new BluetoothDevice(btAddress, btFriendlyName));
		return btAddress;
	}

	/**
	 * Closes and drops every connection or notifier whose local address matches, even when no
	 * device was found; connections where this address is only the remote end are left in place.
	 */
	@Override
	public void unRegisterDevice(long btAddress) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(btAddress);
		if (bluetoothDevice != null) {
			devices.remove(bluetoothDevice);
		}
		// Removal goes through the iterator so the set can shrink while it is being walked.
		Iterator<BTConnectionInterface> iterator = connections.iterator();
		while (iterator.hasNext()) {
			BTConnectionInterface btci = iterator.next();
			if (btAddress == btci.getLocalAddress()) {
				btci.close();
				iterator.remove();
			}
		}
	}

	/**
	 * A later registration for the same address replaces the earlier callback.
	 */
	@Override
	public void registerBTDeviceCallback(Long btAddress,
			BTClientCallback callback) {
		synchronized (btClientCallbacks) {
			btClientCallbacks.put(btAddress, callback);
		}
	}

	@Override
	public void unRegisterBTDeviceCallback(Long btAddress) {
		synchronized (btClientCallbacks) {
			btClientCallbacks.remove(btAddress);
		}
	}

	@Override
	public boolean isDeviceTrusted(long btDeviceAddress) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(btDeviceAddress);
		if (bluetoothDevice == null) {
			return false;
		}
		return bluetoothDevice.isTrusted();
	}

	@Override
	public String retrievePin(long nativeHandle, boolean display) {
		// The handle is used as a device address here; an unknown address yields null rather than
		// a PIN.
		BluetoothDevice bluetoothDevice = getBluetoothDevice(nativeHandle);
		if (bluetoothDevice == null) {
			return null;
		}
		return bluetoothDevice.getPin(display);
	}

	/**
	 * Returns the addresses of preknown devices only, in HashSet iteration order.
	 */
	@Override
	public long[] getPreknownDevices() {
		if (devices.isEmpty()) {
			return new long[0];
		}
		Iterator<BluetoothDevice> iterator = devices.iterator();
		// Sized for every device, then trimmed to the count found; with 3 devices of which 1 is
		// preknown, i ends at 1 and a one-element array is returned.
		long[] result = new long[devices.size()];
		int i = 0;
		while (iterator.hasNext()) {
			BluetoothDevice device = iterator.next();
			if (device.isPreknown()) {
				result[i++] = device.getBtAddress();
			}
		}
		if (i == 0) {
			return new long[0];
		}
		long[] toReturn = new long[i];
		System.arraycopy(result, 0, toReturn, 0, i);
		return toReturn;
	}

	/**
	 * Linear scan returning the first device with this address, or null; registerDevice keeps
	 * addresses unique, so at most one can match.
	 */
	private BluetoothDevice getBluetoothDevice(long nativeHandle) {
		for (BluetoothDevice device : devices) {
			if (nativeHandle == device.getBtAddress()) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Each handle-based query below returns a neutral value (null, false or nothing) for an
	 * unknown handle instead of failing.
	 */
	@Override
	public String getLastError(int connectionHandle) {
		BTConnectionInterface btConnection = getBTConnection(connectionHandle);
		if (btConnection == null) {
			return null;
		}
		return btConnection.getLastError();
	}

	@Override
	public boolean isAuthenticationRequired(int connectionHandle) {
		BTConnectionInterface btConnection = getBTConnection(connectionHandle);
		if (btConnection == null) {
			return false;
		}
		return btConnection.getAuth();
	}

	@Override
	public void setAuthenticated(int connectionHandle, boolean authenticated,
			byte[] sharedKey) {
		BTConnectionInterface btConnection = getBTConnection(connectionHandle);
		if (btConnection == null) {
			return;
		}
		btConnection.setAuth(authenticated);
	}

	@Override
	public boolean isEncryptionRequired(int connectionHandle) {
		BTConnectionInterface btConnection = getBTConnection(connectionHandle);
		if (btConnection == null) {
			return false;
		}
		return btConnection.getEncrypt();
	}

	/**
	 * Always returns 0, even for an unknown handle. Either end of a client connection may close it
	 * by passing its own address, and a notifier is closed outright.
	 */
	@Override
	public int closeConnection(long nativeAddr, int nativeHandle) {
		BTConnectionInterface btConnection = getBTConnection(nativeHandle);
		if (btConnection == null) {
			return 0;
		}

		if (btConnection instanceof BTConnection) {
			BTConnection connection = (BTConnection) btConnection;
			boolean isLocal = false;
			// isLocal is true when the caller is the connection's remote end, so the peer to
			// notify afterwards is the local address.
			if (nativeAddr == connection.getRemoteAddress()) {
				isLocal = true;
			}
			// The caller's own callback is woken with -1 before the close.
			BTClientCallback callback = btClientCallbacks.get(nativeAddr);
			if (callback != null) {
				callback.dataReceived(nativeHandle, -1);
			}
			connection.close(nativeAddr);
			// Only once the connection reports itself closed is the other end told with -1 and the
			// connection dropped from the set.
			if (connection.isClosed()) {
				callback = btClientCallbacks.get(isLocal ? connection
						.getLocalAddress() : connection.getRemoteAddress());
				if (callback != null) {
					callback.dataReceived(nativeHandle, -1);
				}
				connections.remove(btConnection);
			}
		} else if (btConnection instanceof BTNotifier) {
			BTNotifier notifier = (BTNotifier) btConnection;
			// The owner of the notifier is signalled through connectionAccepted for this handle
			// before the notifier is closed and removed.
			BTClientCallback callback = btClientCallbacks.get(nativeAddr);
			if (callback != null) {
				callback.connectionAccepted(nativeHandle);
			}
			notifier.close();
			connections.remove(btConnection);
		}
		return 0;
	}

	/**
	 * Scans connections and notifiers alike, since both share the handle space.
	 */
	private BTConnectionInterface getBTConnection(int nativeHandle) {
		for (BTConnectionInterface btci : connections) {
			if (nativeHandle == btci.getHandle()) {
				return btci;
			}
		}
		return null;
	}

	private BTConnection getBTClientConnection(int nativeHandle) {
		BTConnectionInterface btConnection = getBTConnection(nativeHandle);
		if (btConnection != null && btConnection instanceof BTConnection) {
			return (BTConnection) btConnection;
		}
		return null;
	}

	/**
	 * Either end may use the same handle: the address must match the local or the remote side, and
	 * the connection must already be connected.
	 */
	private BTConnection getConnectedBTClientConnection(long localAddr,
			int nativeHandle) {
		BTConnection btClientConnection = getBTClientConnection(nativeHandle);
		if (btClientConnection != null && btClientConnection.isConnected()
				&& (localAddr == btClientConnection.getLocalAddress() ||
				localAddr == btClientConnection.getRemoteAddress())) {

			return btClientConnection;
		}
		return null;
	}

	/**
	 * Only listening notifiers match, so one created but not yet put into listen mode is neither
	 * reachable by clients nor counted as a PSM clash.
	 */
	private BTNotifier getBTNotifier(long localAddr, int psm) {
		for (BTConnectionInterface btci : connections) {
			if (btci instanceof BTNotifier &&
					localAddr == btci.getLocalAddress() &&
					psm == btci.getPsm() &&
					((BTNotifier) btci).isListening()) {

				return (BTNotifier) btci;
			}
		}
		return null;
	}

	private BTNotifier getBTNotifier(int handle) {
        BTConnectionInterface btConnection = getBTConnection(handle);
        if (btConnection != null && btConnection instanceof BTNotifier) {
            return (BTNotifier) btConnection;
        }
        return null;
	}

	/**
	 * Returns -1 for an unknown device or when no free PSM is found, otherwise the new notifier's
	 * handle.
	 */
	@Override
	public int createBTServerConnection(long localAddr, int secure, int master,
			int maxImtu, boolean authenticate, boolean encrypt, 
			boolean authorize, boolean preknown) {

		if (getBluetoothDevice(localAddr) == null) {
			// There is no such device
			return -1;
		}
		BTNotifier notifier = new BTNotifier(localAddr, secure, master, maxImtu, 
				authenticate, encrypt, authorize, preknown);
		int tries = 0;
		// Draws a new PSM while a listening notifier on the same device already holds it, giving
		// up after 30 refreshes.
		while (tries < 30 && getBTNotifier(localAddr, notifier.getPsm()) != null) {
			notifier.refreshPsm();
			tries++;
		}
		if (tries >= 30) {
			return -1;
		}
		connections.add(notifier);
		return notifier.getHandle();
	}

	@Override
	public int getBTConnectionPsm(int connectionHandle) {
		BTNotifier btNotifier = getBTNotifier(connectionHandle);
		if (btNotifier == null) {
			return -1;
		}
		return btNotifier.getPsm();
	}

	/**
	 * Clients can reach a notifier only after this call, because getBTNotifier(address, psm) skips
	 * notifiers that are not listening.
	 */
	@Override
	public int putConnectionIntoListenMode(int connectionHandle) {
		BTNotifier btNotifier = getBTNotifier(connectionHandle);
		if (btNotifier == null) {
			return -1;
		}
		if (btNotifier.isClosed()) {
			// Notifier has been closed
			return -1;
		}
		btNotifier.setListeningMode(true);
		return 0;
	}

	/**
	 * Returns 0 once a client has connected, -5 while listening with no client yet, and -1 for an
	 * unknown handle or a notifier that is not listening.
	 */
	@Override
	public int acceptBTConnection(int connectionHandle) {
		BTNotifier btNotifier = getBTNotifier(connectionHandle);
		if (btNotifier == null) {
			return -1;
		}
		if (!btNotifier.isListening()) {
			return -1;
		}
        if (btNotifier.isConnectionAccepted()) {
            return 0;
        }
        return -5;
	}

	@Override
	public int getBTConnectionPeerHandle(int connectionHandle) {
		BTNotifier btNotifier = getBTNotifier(connectionHandle);
		if (btNotifier == null) {
			return -1;
		}
		// The server side then talks through the client's own connection, so both ends share this
		// handle.
		BTConnection incommingConnection = btNotifier.getIncommingConnection();
		if (incommingConnection == null) {
			return -1;
		}
		return incommingConnection.getHandle();
	}

	/**
	 * Reports the connection's local address, the device that created it.
	 */
	@Override
	public long getBTConnectionBTAddr(int connectionHandle) {
		BTConnection btClientConnection = getBTClientConnection(connectionHandle);
		if (btClientConnection == null) {
			return -1;
		}
		return btClientConnection.getLocalAddress();
	}

	/**
	 * Returns the first connected connection with this address at either end; with several,
	 * HashSet order decides which.
	 */
	@Override
	public int getBTAddrBTConnection(long nativeAddress) {
		for (BTConnectionInterface btci : connections) {
			if (btci instanceof BTConnection) {
				BTConnection btClientConnection = (BTConnection) btci;
				if (btClientConnection.isConnected()
						&& (nativeAddress == btClientConnection
								.getLocalAddress() || nativeAddress == btClientConnection
								.getRemoteAddress())) {
					return btClientConnection.getHandle();
				}
			}
		}
		return -1;
	}

	@Override
	public int getBTConnectionReceiveMTU(int connectionHandle) {
		BTConnection btClientConnection = getBTClientConnection(connectionHandle);
		if (btClientConnection == null) {
			return 0;
		}
		return btClientConnection.getImtu();
	}

	@Override
	public int getBTConnectionTransmitMTU(int connectionHandle) {
		BTConnection btClientConnection = getBTClientConnection(connectionHandle);
		if (btClientConnection == null) {
			return 0;
		}
		return btClientConnection.getOmtu();
	}

	/**
	 * The connection is registered at once, so its handle is valid before connectBTToDevice links
	 * it to a server.
	 */
	@Override
	public int createClientConnection(long localAddr, int secure, int master,
			int maxOmtu, boolean authenticate, boolean encrypt, boolean preknown) {

		if (getBluetoothDevice(localAddr) == null) {
			// There is no such device
			return -1;
		}
		BTConnection connection = new BTConnection(localAddr, secure, master, 
				maxOmtu, authenticate, false, encrypt, preknown);

		connections.add(connection);
		return connection.getHandle();
	}

	/**
	 * Succeeds only when a listening notifier exists at the target address and PSM and the two
	 * sides are not both master.
	 */
	@Override
	public boolean connectBTToDevice(int connectionHandle, long nativeAddress,
			int psm) {

		BTConnection btClientConnection = getBTClientConnection(connectionHandle);
		if (btClientConnection == null) {
			return false;
		}
		BTNotifier btNotifier = getBTNotifier(nativeAddress, psm);
		if (btNotifier != null) {
			// The client never sends more than the server accepts; a client transmit MTU of 672
			// against a server receive MTU of 512 becomes 512.
			if (btClientConnection.getOmtu() > btNotifier.getImtu()) {
				btClientConnection.setOmtu(btNotifier.getImtu());
			}
            if (btNotifier.getMaster() && btClientConnection.getMaster()) {
                // Cannot connect to two master devices
                return false;
            }
			// Hands the connection to the notifier, after which acceptBTConnection on that
			// notifier returns 0.
			btNotifier.connectionIncomming(btClientConnection);

			// Send connection accepted notification to notifier
			BTClientCallback callback = btClientCallbacks.get(nativeAddress);
			if (callback != null) {
				callback.connectionAccepted(btNotifier.getHandle());
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 unless the connection is connected and the address is one of its ends; otherwise
	 * reports the whole array as sent.
	 */
	@Override
	public int sendBTData(long localAddr, int connectionHandle, byte[] data) {
		BTConnection connectedBTClientConnection = getConnectedBTClientConnection(
				localAddr, connectionHandle);
		if (connectedBTClientConnection == null) {
			return -1;
		}
		boolean isLocal = false;
		// isLocal true means the sender is the remote end, so the data travels toward the local
		// end; the same flag picks the callback to wake below.
		if (localAddr == connectedBTClientConnection.getRemoteAddress()) {
			isLocal = true;
		}
		Long.toHexString(localAddr);
		if (isLocal) {
			Long.toHexString(connectedBTClientConnection.getLocalAddress());
		} else {
			Long.toHexString(connectedBTClientConnection.getRemoteAddress());
		}
		connectedBTClientConnection.sendBTData(data, isLocal);
		BTClientCallback callback = btClientCallbacks
				.get(isLocal ? connectedBTClientConnection.getLocalAddress()
						: connectedBTClientConnection.getRemoteAddress());
		if (callback != null) {
			// The receiving end is woken with 0, in contrast to the -1 that closeConnection sends.
			callback.dataReceived(connectedBTClientConnection.getHandle(), 0);
		}
		return data.length;
	}

	/**
	 * Uses the same direction rule as sendBTData, so each end reads what the other wrote; null
	 * when not connected.
	 */
	public byte[] receiveBTData(long localAddr, int connectionHandle, int maxSize) {
		BTConnection connectedBTClientConnection = getConnectedBTClientConnection(localAddr, connectionHandle);
		if (connectedBTClientConnection == null) {
			return null;
		}
		boolean isLocal = false;
		if (localAddr == connectedBTClientConnection.getRemoteAddress()) {
			isLocal = true;
		}
		return connectedBTClientConnection.receiveBTData(maxSize, isLocal);
	}

	/**
	 * -1 when the connection is not connected or the address is neither end.
	 */
	@Override
	public int getReceiveBTDataStatus(long nativeAddr, int connectionHandle) {
		BTConnection connectedBTClientConnection = getConnectedBTClientConnection(nativeAddr, connectionHandle);
		if (connectedBTClientConnection == null) {
			return -1;
		}
		boolean isLocal = false;
		if (nativeAddr == connectedBTClientConnection.getRemoteAddress()) {
			isLocal = true;
		}
		return connectedBTClientConnection.getReceiveBTDataStatus(isLocal);
	}

	/**
	 * 0 when the connection is not connected or the address is neither end.
	 */
	@Override
	public int available(long localAddr, int connectionHandle) {
		BTConnection connectedBTClientConnection = getConnectedBTClientConnection(
				localAddr, connectionHandle);
		if (connectedBTClientConnection == null) {
			return 0;
		}
		boolean isLocal = false;
		if (localAddr == connectedBTClientConnection.getRemoteAddress()) {
			isLocal = true;
		}
		return connectedBTClientConnection.available(isLocal);
	}

	/**
	 * Matches the pair in either orientation and looks only at the two addresses, not at
	 * isConnected.
	 */
	@Override
	public boolean isRemoteDeviceConnected(long localAddr,
			long remoteAddr) {

		for (BTConnectionInterface btci : connections) {
			if (btci instanceof BTConnection) {
				BTConnection connection = (BTConnection) btci;
				long cLocal = connection.getLocalAddress();
				long cRemote = connection.getRemoteAddress();
				if ((localAddr == cLocal && remoteAddr == cRemote)
						|| (remoteAddr == cLocal && localAddr == cRemote)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isRemoteDeviceAuthenticated(long nativeHandle) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(nativeHandle);
		if (bluetoothDevice == null) {
			return false;
		}
		return bluetoothDevice.isAuthenticated();
	}

	/**
	 * Marks the device authenticated as well, then returns whether the flag changed: off to on
	 * gives true, on to on gives false.
	 */
	@Override
	public boolean setEncryption(long nativeAddr, boolean on) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(nativeAddr);
		if (bluetoothDevice == null) {
			return false;
		}
		bluetoothDevice.setAuthenticate(true);
		boolean changed = (on != bluetoothDevice.isEncrypted());
		bluetoothDevice.setEncrypted(on);
		return changed;
	}

	@Override
	public boolean isEncrypted(long nativeAddr) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(nativeAddr);
		if (bluetoothDevice == null) {
			return false;
		}
		return bluetoothDevice.isEncrypted();
	}

	/**
	 * 0 for an unknown device.
	 */
	@Override
	public int getAccessCode(long nativeHandle) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(nativeHandle);
		if (bluetoothDevice != null) {
			return bluetoothDevice.getAccessCode();
		}
		return 0;
	}

	@Override
	public void setAccessCode(long nativeHandle, int accessCode) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(nativeHandle);
		if (bluetoothDevice != null) {
			bluetoothDevice.setAccessCode(accessCode);
		}
	}

	/**
	 * -1 for an unknown device.
	 */
	@Override
	public int getDeviceClass(long nativeHandle) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(nativeHandle);
		if (bluetoothDevice != null) {
			return bluetoothDevice.getDeviceClass();
		}
		return -1;
	}

	@Override
	public void setDeviceServiceClass(long nativeAddr, int cod) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(nativeAddr);
		if (bluetoothDevice != null) {
			bluetoothDevice.setDeviceClass(cod);
		}
	}

	/**
	 * Returns at once. Without a callback for this address nothing happens at all; otherwise a new
	 * thread reports each match and then always calls inquiryComplete.
	 */
	@Override
	public void startDeviceInquiry(final long localAddr, final int accessCode) {
		final BTClientCallback callback = btClientCallbacks.get(localAddr);
		if (callback == null) {
			return;
		}
		Thread inquiryThread = new Thread(new Runnable() {

			@Override
			public void run() {
				long[] discovered = discoverDevices(localAddr, accessCode);
				if (discovered != null && discovered.length > 0) {
					for (long btAddress : discovered) {
						callback.deviceDiscovered(btAddress);
					}
				}
				callback.inquiryComplete();
			}
		});
		inquiryThread.start();
	}

	/**
	 * Lists every other registered device whose access code equals the requested one exactly; an
	 * unknown local address finds nothing.
	 */
	private long[] discoverDevices(long localAddr, int accessCode) {
		if (getBluetoothDevice(localAddr) == null) {
			return new long[0];
		}
		Iterator<BluetoothDevice> iterator = devices.iterator();
		long[] result = new long[devices.size()];
		int i = 0;
		while (iterator.hasNext()) {
			BluetoothDevice device = iterator.next();
			if (device.getBtAddress() != localAddr &&
					device.getAccessCode() == accessCode) {

				result[i++] = device.getBtAddress();
			}
		}
		if (i > 0) {
			return Arrays.copyOf(result, i);
		} else {
			return new long[0];
		}
	}

	@Override
	public String getFriendlyName(long nativeAddr) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(nativeAddr);
		if (bluetoothDevice != null) {
			return bluetoothDevice.getFriendlyName();
		}
		return null;
	}

	/**
	 * These SDDB methods act on the local device's own record database and return 0, null or an
	 * empty array when the device is unknown.
	 */
	@Override
	public void SDDBClearData(long localBTAddr) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(localBTAddr);
		if (bluetoothDevice != null) {
			bluetoothDevice.SDDBClearData();
		}
	}

	@Override
	public int SDDBUpdateRecord(long localBTAddr, int offset,
			int attributeLen, byte[] attrData) {

		BluetoothDevice bluetoothDevice = getBluetoothDevice(localBTAddr);
		if (bluetoothDevice != null) {
			return bluetoothDevice.SDDBUpdateRecord(offset, attributeLen, attrData);
		}
		return 0;
	}

	@Override
	public int SDDBUpdatePsm(long localBTAddr, int offset, short p) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(localBTAddr);
		if (bluetoothDevice != null) {
			return bluetoothDevice.SDDBUpdatePsm(offset, p);
		}
		return 0;
	}

	@Override
	public int SDDBUpdateChannel(long localBTAddr, int offset, byte channel) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(localBTAddr);
		if (bluetoothDevice != null) {
			return bluetoothDevice.SDDBUpdateChannel(offset, channel);
		}
		return 0;
	}

	@Override
	public int getSDDBClasses(long localBTAddr, int recHandle) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(localBTAddr);
		if (bluetoothDevice != null) {
			return bluetoothDevice.getSDDBClasses(recHandle);
		}
		return 0;
	}

	/**
	 * A record longer than size is cut to its first size bytes, so a 40-byte record read with size
	 * 32 gives 32 bytes; shorter records are returned whole.
	 */
	@Override
	public byte[] getSDDBData(long localBTAddr, int recHandle, int size) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(localBTAddr);
		if (bluetoothDevice != null) {
			byte[] data = bluetoothDevice.getSDDBData(recHandle);
			if (data != null && data.length > size) {
				data = Arrays.copyOf(data, size);
			}
			return data;
		}
		return null;
	}

	@Override
	public int getSDDBDataSize(long localBTAddr, int recHandle) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(localBTAddr);
		if (bluetoothDevice != null) {
			byte[] data = bluetoothDevice.getSDDBData(recHandle);
			if (data == null) {
				return 0;
			}
			return data.length;
		}
		return 0;
	}

	@Override
	public void removeSDDBRecord(long localBTAddr, int recHandle) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(localBTAddr);
		if (bluetoothDevice != null) {
			bluetoothDevice.removeSDDBRecord(recHandle);
		}
	}

	@Override
	public int getSDDBRecordsCount(long localBTAddr) {
		int result = 0;
		BluetoothDevice bluetoothDevice = getBluetoothDevice(localBTAddr);
		if (bluetoothDevice != null) {
			result = bluetoothDevice.getSDDBRecordsCount();
		}
		return result;
	}

	@Override
	public int[] getSDDBRecords(long localBTAddr, int offset) {
		BluetoothDevice bluetoothDevice = getBluetoothDevice(localBTAddr);
		if (bluetoothDevice != null) {
			return bluetoothDevice.getSDDBRecords(offset);
		}
		return new int[0];
	}

	/**
	 * Returns 0 for a missing callback, an unknown device on either side or an unrecognised UUID
	 * format; otherwise it returns the search handle, and results arrive later through the
	 * callback.
	 */
	@Override
	public int searchSDDBServiceRecords(long localAddr, long btAddress,
			byte[] uuids, short[] attrs) {

		final BTClientCallback callback = btClientCallbacks.get(localAddr);
		int result = 0;
		if (callback == null) {
			return result;
		}
		final BluetoothDevice localDev = getBluetoothDevice(localAddr);
		final BluetoothDevice dev = getBluetoothDevice(btAddress);
		if (localDev != null && dev != null) {
			int nUUIDs = 0;
			int p = 0;
			// Count the serialized UUIDs: a type byte followed by 2, 4 or 16 bytes
			while (p < uuids.length) {
				switch (uuids[p++]) {
				case 25:
					p += 2;
					break;
				case 26:
					p += 4;
					break;
				case 28:
					p += 16;
					break;
				default:
					return 0;
				}
				nUUIDs++;
			}
			UUID[] uuidArr = new UUID[nUUIDs];
			int offset = 0;
			for (int i = 0; i < nUUIDs; i++) {
				UUID uuid = DataElementSerializer.readUUID(uuids, offset);
				if (uuid == null) {
					// Unsupported format
					return 0;
				} else {
					uuidArr[i] = uuid;
				}
				// Moves past the UUID and its leading type byte; a 2-byte UUID advances the offset
				// by 3.
				offset += DataElementSerializer.getUUIDLength(uuids, offset) + 1;
			}
			final ServiceRecordsSearch search = new ServiceRecordsSearch(uuidArr);
			final int handle = search.getHandle();
			// The search is stored on the local device so the worker thread can find it again by
			// handle.
			localDev.addSearchRequest(search);
			Thread searchingThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// A null result means the search handle was not registered, which is reported
					// as an error rather than as no records.
					int[] records = findRecords(localDev, dev, handle);
					if (records == null) {
						callback.recordSearchingComplete(handle,
								JAVACALL_BT_SERVICE_SEARCH_ERROR);
						return;
					}

					int count = records.length;
					if (count == 0) {
						callback.recordSearchingComplete(handle,
								JAVACALL_BT_SERVICE_SEARCH_NO_RECORDS);
					} else {
						for (int i = 0; i < count; i++) {
							callback.recordFound(handle, records[i]);
						}
						callback.recordSearchingComplete(handle,
								JAVACALL_BT_SERVICE_SEARCH_OK);
					}
				}
			});
			searchingThread.start();
			result = handle;
		}
		return result;
	}

        /**
         * Runs the registered search against the remote device's records and copies each matching
         * record's bytes into the local device's found records, keyed by record handle.
         */
        private int[] findRecords(BluetoothDevice localDev,
			BluetoothDevice dev, int handle) {

                ServiceRecordsSearch search = localDev.findSDPRequest(handle);
                if (search != null) {
                        int[] handles = dev.findRecords(search);
                        // Earlier results are cleared first, so only the latest search from this
                        // device can be read back through getSDPFoundRecord.
                        localDev.clearFoundRecords();
                        if (handles != null && handles.length > 0) {
                                for (int i = 0; i < handles.length; i++) {
                                        int serviceRecordHandle = handles[i];
                                        localDev.addFoundRecord(
                                                        serviceRecordHandle,
                                                        dev.getSDDBData(serviceRecordHandle));
                                }
                        }
                        return handles;
                }
                return null;
        }

        @Override
	public byte[] getSDPFoundRecord(long btAddress, 
			int searchHndl, int index) {

		// The address must be that of the searching device, since found records are stored there
		// and not on the remote one.
		BluetoothDevice bluetoothDevice = getBluetoothDevice(btAddress);
		if (bluetoothDevice != null) {
			// found records are kept by their record handle, which recordFound reported as index
			return bluetoothDevice.getFoundRecord(index);
		}
		return null;
	}

	@Override
	public int getSDPFoundRecordSize(long searchHndl, int index) {
		// The first argument is used as a device address, that of the searching device.
		final BluetoothDevice bluetoothDevice = getBluetoothDevice(searchHndl);
		if (bluetoothDevice != null) {
			byte[] foundRecord = bluetoothDevice.getFoundRecord(index);
			return foundRecord != null ? foundRecord.length : 0;
		}
		return 0;
	}

	/**
	 * Returns -1 when the local address has no callback or the remote device is unknown; otherwise
	 * it marks the remote device authenticated and reports that synchronously.
	 */
	@Override
	public int requestAuthenticate(long localAddr, long btAddress) {
		final BTClientCallback callback = btClientCallbacks.get(localAddr);
		if (callback == null) {
			return -1;
		}
		final BluetoothDevice bluetoothDevice = getBluetoothDevice(btAddress);
		if (bluetoothDevice == null) {
			return -1;
		}
		bluetoothDevice.setAuthenticate(true);
		callback.deviceAuthenticated(btAddress, bluetoothDevice.isAuthenticated());
		return 0;
	}

	/**
	 * Reports the remote device's currently stored encryption state through the local callback, or
	 * -1 when either is missing.
	 */
	@Override
	public int changeEncrypt(long localAddr, long btAddress, boolean on) {
		final BTClientCallback callback = btClientCallbacks.get(localAddr);
		if (callback == null) {
			return -1;
		}
		final BluetoothDevice bluetoothDevice = getBluetoothDevice(btAddress);
		if (bluetoothDevice == null) {
			return -1;
		}
		callback.deviceEncryptionChanged(btAddress, bluetoothDevice.isEncrypted());
		return 0;
	}
}
