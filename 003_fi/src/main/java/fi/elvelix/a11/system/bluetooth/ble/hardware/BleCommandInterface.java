package fi.elvelix.a11.system.bluetooth.ble.hardware;

import fi.elvelix.a1.system.utils.StringTokenizer;
import fi.elvelix.a11.system.bluetooth.ble.beacon.BeaconListItem;
import fi.elvelix.a11.system.bluetooth.ble.beacon.BleBeaconScanSettings;
import fi.elvelix.a11.system.bluetooth.ble.beacon.BleInvalidDataException;
import fi.elvelix.a11.system.bluetooth.ble.beacon.ScannedBeaconsList;
import fi.elvelix.a11.system.bluetooth.ble.connected.BleBondedDevice;
import fi.elvelix.a11.system.bluetooth.ble.connected.BleConnectedDevice;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;

import org.apache.commons.logging.Log;

/**
 * This class contains functionality for managing the BLE plugin. This class
 * is a wrapper for the BLE plugin API. This class sends all commands to the 
 * BLE plugin. Before using this class, COP interface must be initialized and
 * made ready by setting correct receivers etc.
 */
public class BleCommandInterface implements IBleCommandInterface {

	/** Instance of underlying COP interface for transferring the data. */
	private IBleCopInterface m_copInterface;

	/** Logger instance for logging. */
	private Log m_log;

	/**
	 * Command response field. This is filled by communication manager when
	 * command response arrives. This should be accessed within command lock.
	 */
	private volatile String m_response;

	/** Command lock for waiting for command response. */
	private static final Object COMMAND_LOCK = new Object();

	/** Instance of BLE beacon scan settings. */
	private BleBeaconScanSettings m_settings;
	
	/**
	 * Constructor.
	 * @param copInterface COP interface instance for transferring data.
	 * @param log Logger instance for logging.
	 */
	public BleCommandInterface(final IBleCopInterface copInterface, final Log log) {
		m_copInterface = copInterface;
		m_log = log;
	}

	/** {@inheritDoc} */
	public void initialize() throws BleModuleControlException {
		try {
			m_copInterface.initialize();
		} catch (IOException e) {
			throw new BleModuleControlException("COP interface initialization "
					+ "failed: " + e.getMessage());
		}
	}

	/** {@inheritDoc} */
	public void release() {
		m_copInterface.release();
	}

	/** {@inheritDoc} */
	public void startBleModule() throws BleModuleControlException {
		try {
			m_copInterface.startBleModule();
		} catch (IOException e) {
			throw new BleModuleControlException("Starting BLE module failed: "
					+ e.getMessage());
		}
	}

	/** {@inheritDoc} */
	public void stopBleModule() throws BleModuleControlException {
		try {
			m_copInterface.stopBleModule();
		} catch (IOException e) {
			throw new BleModuleControlException("Stopping BLE module failed: "
					+ e.getMessage());
		}
	}

	/** {@inheritDoc} */
	public void resetBleModule() throws BleModuleControlException {
		//Reset only stops and starts the module
		stopBleModule();
		startBleModule();
	}

	/** {@inheritDoc} */
	public String readBleModuleSwVersion()
			throws BleModuleControlException {
		// Responses are expected to start with "$D;" and carry at least one character after it, so
		// a bare "$D;" also counts as a failure.
		String response = sendCommand("$R;SW_VERSION");
		if (response == null || response.indexOf("$D;") != 0 ||
				response.length() <= "$D;".length()) {
			throw new BleModuleControlException("Reading BLE module SW version"
					+ " failed, resp: " + response);
		}
		m_log.trace("BLE module SW version:\r\n" + response);
		return response.substring(response.indexOf("$D;") + "$D;".length());
	}

	/** {@inheritDoc} */
	public void setBleBeaconScanSettings(final BleBeaconScanSettings settings)
			throws BleModuleControlException {
		// A null whitelist is sent as an empty field, so the command always carries three
		// separators. Address and company ID lists are upper-cased before sending, while names are
		// sent as given.
		String names = "";
		String addresses = "";
		String manufacturers = "";
		if (settings.getNameWhiteList() != null) {
			names = settings.getNameWhiteList().toString();
		}
		if (settings.getAddressWhiteList() != null) {
			addresses = settings.getAddressWhiteList().toString().toUpperCase();
		}
		if (settings.getCompanyIdWhiteList() != null) {
			manufacturers = settings.getCompanyIdWhiteList().toString().toUpperCase();
		}
		String response = sendCommand("$W;SET_WHITELIST"
				+ ";" + names + ";" + addresses + ";" + manufacturers);
		// Each write expects exactly "$A\r". A null or different response aborts the remaining
		// writes, and m_settings is stored only after all three succeed.
		if (!"$A\r".equals(response)) {
			throw new BleModuleControlException("Whitelist write failed, "
					+ "resp: " + response);
		}
		response = sendCommand("$W;RSSI_LIMIT;"
				+ settings.getMinimumRssiLimit());
		if (!"$A\r".equals(response)) {
			throw new BleModuleControlException("RSSI limit write failed, "
					+ "resp: " + response);
		}
		int dataItems = settings.getEnabledDataItems();
		// Name (bit 2) and company ID (bit 0x10) are parsed from the raw data, so bit 8 is forced
		// on whenever either is requested. For example, 0x12 becomes 0x1A.
		if ((dataItems & 2) > 0 ||
				(dataItems & 0x10) > 0) {
			//Make sure raw data is enabled too
			dataItems |= 8;
		}
		response = sendCommand("$W;DATA_ITEMS;"
				+ dataItems);
		if (!"$A\r".equals(response)) {
			throw new BleModuleControlException("Enabled data items write "
					+ "failed, resp: " + response);
		}
		m_log.trace("Scan settings written successfully to BLE module!");
		m_settings = settings;
	}

	/** {@inheritDoc} */
	public BleBeaconScanSettings getBleBeaconScanSettings() {
		return m_settings;
	}

	/** {@inheritDoc} */
	public void startBeaconScanning() throws BleModuleControlException {
		String response = sendCommand("$W;START_SCAN");
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Starting beacon scanning "
					+ "failed, resp: " + response);
		}
		m_log.debug("BLE beacon scanning started!");
	}

	/** {@inheritDoc} */
	public void stopBeaconScanning() throws BleModuleControlException {
		String response = sendCommand("$W;STOP_SCAN");
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Stopping beacon scanning "
					+ "failed, resp: " + response);
		}
		m_log.debug("BLE beacon scanning stopped!");
	}

	/** {@inheritDoc} */
	public ScannedBeaconsList readScannedBeacons(final boolean raw)
			throws BleModuleControlException, BleInvalidDataException {
		String command;
		if (raw) {
			command = "$R;SCANNED;R";
		} else {
			command = "$R;SCANNED";
		}
		String response = sendCommand(command);
		try {
			// Pauses for one second after every scanned-beacons read, even when the response is
			// already present. An interrupt here is printed and the interrupt status is not
			// restored.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ScannedBeaconsList retVal = null;
		if (response == null || response.indexOf("$D;") != 0) {
			throw new BleModuleControlException("Reading scanned beacons "
					+ "failed, resp: " + response);
		}
		m_log.trace("Scanned BLE beaconds read successfully");
		retVal = parseResponseToBeaconList(response);
		return retVal;
	}

	/**
	 * Sends a command to the BLE plugin and waits for response.
	 * @param command Command to send.
	 * @return BLE module response, or null if no response arrived in time.
	 * @throws BleModuleControlException If sending the command failed.
	 */
	synchronized String sendCommand(final String command)
			throws BleModuleControlException {
		try {
			m_copInterface.clearResponseBuffer();
			synchronized (COMMAND_LOCK) {
				m_response = null;
			}
			m_copInterface.sendData(command + '\r');
		} catch (IOException e) {
			throw new BleModuleControlException("Sending command to BLE "
					+ "module failed: " + e.getMessage());
		}
		//Wait for response for maximum of 5 seconds
		final long timeout = 5 * 1000;
		long startTimestamp = System.currentTimeMillis();
		long timeoutTimestamp = startTimestamp + timeout;
		// The loop re-checks both the deadline and m_response to cope with spurious wakeups and
		// with a response arriving before wait is entered. The response is cleared after reading
		// so the next command cannot reuse it. A timeout or interrupt returns null.
		synchronized (COMMAND_LOCK) {
			try {
				while (System.currentTimeMillis() < timeoutTimestamp &&
						m_response == null) {
					// Each wait uses the full timeout rather than the time remaining, so a wakeup
					// late in the window can extend the total wait to about ten seconds.
					COMMAND_LOCK.wait(timeout);
				}
			} catch (InterruptedException e) {
				//Restore the interrupted status and give timeout response
				Thread.currentThread().interrupt();
			}
			String retVal = m_response;
			m_response = null;
			return retVal;
		}
	}

	/**
	 * Parses input response string or beacons and returns the beacons in an
	 * object container. Parser expects that only complete beacon strings come
	 * with the response.
	 * @param response Input response string.
	 * @return Scanned beacons list object.
	 * @throws BleInvalidDataException If response was invalid.
	 */
	ScannedBeaconsList parseResponseToBeaconList(final String response)
			throws BleInvalidDataException {
		// Trimming removes the trailing carriage return, so the last beacon must still end with
		// ';' or indexOf returns -1 and substring throws. Each beacon is taken from the current
		// index up to the next ';', then the index skips past that ';'. For "$D;A,B;C,D;" this
		// yields "A,B" and "C,D".
		String input = response.trim();
		final int headerLen = "$D;".length();
		int currentStartIdx = headerLen;
		ScannedBeaconsList retVal = new ScannedBeaconsList();
		while (currentStartIdx < input.length()) {
			String beacon = input.substring(currentStartIdx,
					input.indexOf(';', currentStartIdx));
			retVal.addToList(parseBeaconStringToListItem(beacon));
			currentStartIdx += beacon.length() + 1;
		}
		return retVal;
	}
	
	/**
	 * Parses beacon string read from BLE module and creates beacon list item
	 * from it, if the content is valid.
	 * @param beaconStr Beacon string, from responses data block.
	 * @return Created and parsed beacon list item if the string was valid.
	 * @throws BleInvalidDataException If invalid data in beacon.
	 */
	BeaconListItem parseBeaconStringToListItem(final String beaconStr)
			throws BleInvalidDataException {
		try {
			int startIdx = 0;
			// The first two comma-separated fields are the address and RSSI. Anything after the
			// second comma is the hex advertising data, which may be empty.
			String addr = beaconStr.substring(startIdx, beaconStr.indexOf(',', startIdx));
			startIdx += addr.length() + 1;
			String rssi = beaconStr.substring(startIdx, beaconStr.indexOf(',', startIdx));
			startIdx += rssi.length() + 1;
			//Rest of the bytes as raw data, or for other data restore
			String rawData = "";
			String beaconName = "";
			String companyId = "";
			// With no settings written yet, every data item is parsed. Otherwise bit 8 selects raw
			// data, bit 2 the name and bit 0x10 the company ID, matching the bits sent in
			// DATA_ITEMS.
			if (m_settings == null || (m_settings.getEnabledDataItems() &
					8) > 0) {
				rawData = beaconStr.substring(startIdx);
			}
			if (m_settings == null || (m_settings.getEnabledDataItems() &
					2) > 0) {
				beaconName = parseBeaconNameFromData(beaconStr.substring(startIdx));
			}
			if (m_settings == null || (m_settings.getEnabledDataItems() &
					0x10) > 0) {
				companyId = parseBeaconCompanyIdFromData(beaconStr.substring(startIdx));
			}
			return new BeaconListItem(beaconName, companyId, addr, rssi, HexUtils.convert(rawData));
		} catch (Exception e) {
			e.printStackTrace();
			throw new BleInvalidDataException("Invalid beacon string, " + e + ", " + beaconStr);
		}
	}

	/**
	 * Parses beacon company ID from raw data in BLE beacon string.
	 * @param data Raw data in string.
	 * @return Company ID if found, empty string if not.
	 */
	static String parseBeaconCompanyIdFromData(final String data) {
		if (data.length() == 0) {
			return "";
		}
		//Find the company ID from data, assume that it goes as follows:
		//length (1 byte), data type (1 byte), company ID (2 byte) and other data
		//The manufacturer specific data type is 0xFF
		int manufacturerType = -1;
		byte[] bin = HexUtils.convert(data);
		int typeIdx = 0;
		boolean found = false;
		try {
			// The data is walked as length-prefixed fields: bin[i] is the field length, which
			// includes the type byte, and bin[i + 1] is the type. The next field starts at i +
			// bin[i] + 1, with the length byte read as unsigned. Any out-of-range index ends in
			// the catch below.
			for (typeIdx = 0; typeIdx < (bin.length - 1); typeIdx += (bin[typeIdx] & 0xFF) + 1) {
				if (bin[typeIdx + 1] == manufacturerType) {
					found = true;
					break;
				}
			}
			String retVal = "";
			if (found) {
				//+4 for 1 byte field length, 1 byte field type -> to string search start index
				//+2 for company ID length, the two bytes are swapped
				retVal = data.substring(typeIdx * 2 + 4 + 2, typeIdx * 2 + 4 + 4) + data.substring(typeIdx * 2 + 4, typeIdx * 2 + 4 + 2);
			}
			return retVal;
		} catch (Exception e) {
			//This could have gone wrong if the content of the manufacturer data is not as expected or it is just incomplete, just return an empty string
		}
		return "";
	}

	/**
	 * Parses beacon name from raw data in BLE beacon string.
	 * @param data Raw data in string.
	 * @return Name if found, empty string if not.
	 */
	static String parseBeaconNameFromData(final String data) {
		if (data.length() == 0) {
			return "";
		}
		//Find the name from advertised name part, shortened or full name
		//There is 1 byte for type and it is followed by name
		int nameTypeShort = 8;
		int nameTypeFull = 9;
		byte[] bin = HexUtils.convert(data);
		int nameLen = 0;
		int typeIdx = 0;
		try {
			// Same length-prefixed walk as the company ID parser. The name length excludes the
			// type byte, so a field of length 5 gives a 4-byte name.
			for (typeIdx = 0; typeIdx < (bin.length - 1); typeIdx += (bin[typeIdx] & 0xFF) + 1) {
				if (bin[typeIdx + 1] == nameTypeShort || bin[typeIdx + 1] == nameTypeFull) {
					nameLen = bin[typeIdx] - 1;
					break;
				}
			}
			String retVal = "";
			//Name found, extract it
			if (nameLen > 0) {
				//+4 for 1 byte field length, 1 byte field type -> to string search start index
				retVal = new String(HexUtils.convert(data.substring(typeIdx * 2 + 4,
						typeIdx * 2 + 4 + nameLen * 2)));
			}
			return retVal;
		} catch (Exception e) {
			//This could have gone wrong if the content of the name data is not as expected or it is just incomplete, just return an empty string
		}
		return "";
	}

	/** {@inheritDoc} */
	public void startAdvertising() throws BleModuleControlException {
		String response = sendCommand("$W;START_ADV");
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Starting advertising "
					+ "failed, resp: " + response);
		}
		m_log.debug("BLE advertising started!");
	}

	/** {@inheritDoc} */
	public void stopAdvertising() throws BleModuleControlException {
		String response = sendCommand("$W;STOP_ADV");
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Stopping advertising "
					+ "failed, resp: " + response);
		}
		m_log.debug("BLE advertising stopped!");
	}

	/** {@inheritDoc} */
	public void sendData(final String data) throws BleModuleControlException {
		// A carriage return ends a command, so any carriage returns in the payload are replaced
		// with newlines.
		String input = data.replace('\r', '\n');
		String response = sendCommand("$W;SEND_DATA;" + input);
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Sending BLE data failed, resp: "
					+ response);
		}
		m_log.debug("BLE data sent");
		m_log.trace("Sent data: " + input);
	}

	/** {@inheritDoc} */
	public void radioOn() throws BleModuleControlException {
		String response = sendCommand("$W;RADIO_ON");
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Starting BLE radio failed, resp: "
					+ response);
		}
		m_log.debug("BLE radio set on");
	}

	/** {@inheritDoc} */
	public void radioOff() throws BleModuleControlException {
		String response = sendCommand("$W;RADIO_OFF");
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Stopping BLE radio failed, resp: "
					+ response);
		}
		m_log.debug("BLE radio set off");
	}

	/** {@inheritDoc} */
	public void disconnect() throws BleModuleControlException {
		String response = sendCommand("$W;DISCONNECT");
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Disconnecting BLE failed, resp: " + response);
		}
		m_log.debug("BLE disconnected");
	}

	/** {@inheritDoc} */
	public void setSignalPower(final String dBm) throws BleModuleControlException {
		String response = sendCommand("$W;SIG_POWER;" + dBm);
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Setting signal power failed, resp: " + response);
		}
		m_log.debug("Signal power set to " + dBm + " dBm");
	}

	/** {@inheritDoc} */
	public void setNotification(final String notification) throws BleModuleControlException {
		String response = sendCommand("$W;SET_NOTIF;" + notification);
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Setting notification config failed, resp: " + response);
		}
		m_log.debug("Notification config set");
	}

	/** {@inheritDoc} */
	public void setBleName(final String name) throws BleModuleControlException {
		String response = sendCommand("$W;BLE_NAME;" + name);
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Setting BLE name failed, resp: " + response);
		}
		m_log.debug("BLE name set to " + name);
	}

	/** {@inheritDoc} */
	public void setBlePassword(final String pwd) throws BleModuleControlException {
		String response = sendCommand("$W;BLE_CODE;" + pwd);
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Setting BLE passcode failed, resp: " + response);
		}
		m_log.debug("BLE passcode set");
	}

	/** {@inheritDoc} */
	public void deleteBond(final String address) throws BleModuleControlException {
		String response = sendCommand("$W;DELETE_BOND;" + address);
		if (response == null || !response.equals("$A\r")) {
			throw new BleModuleControlException("Deleting BLE bond failed, resp: " + response);
		}
		m_log.debug("BLE bond deleted");
	}

	/** {@inheritDoc} */
	public String readBleAddress() throws BleModuleControlException {
		String response = sendCommand("$R;BLE_ADDR");
		// Unlike the SW version read, this only checks that "$D;" appears somewhere. The first
		// three characters are then stripped, and any trailing carriage return is kept in the
		// returned value.
		if (response == null || response.indexOf("$D;") < 0) {
			throw new BleModuleControlException("Reading BLE address failed, resp: " + response);
		}
		String addr = response.substring("$D;".length());
		m_log.debug("Read BLE address: " + addr);
		return addr;
	}

	/** {@inheritDoc} */
	public BleConnectedDevice readConnectedInfo() throws BleModuleControlException {
		//Not supported, always returns null
		return null;
	}

	/** {@inheritDoc} */
	public BleBondedDevice[] readBleBonded() throws BleModuleControlException {
		String response = sendCommand("$R;BLE_BONDED");
		if (response == null || response.indexOf("$D;") < 0) {
			throw new BleModuleControlException("Reading bonded device info failed, resp: " + response);
		}
		String response2 = response.substring("$D;".length());
		// Exactly three comma-separated fields are expected. Fewer fields make the tokenizer fail
		// on nextToken.
		StringTokenizer stk = new StringTokenizer(response2, ",", false);
		String field1 = stk.nextToken();
		String field2 = stk.nextToken();
		String field3 = stk.nextToken();
		
		//Only a single bonded device is returned
		return new BleBondedDevice[] {new BleBondedDevice(field1, field2, field3)};
	}

	/** {@inheritDoc} */
	public void notifyResponse(String response) {
		m_log.trace("[BLE] Command response: " + response);
		// Setting the field and notifying under the same lock as the waiter ensures the waiter
		// either sees the value before it waits or is woken by notifyAll.
		synchronized (COMMAND_LOCK) {
			m_response = response;
			COMMAND_LOCK.notifyAll();
		}
	}
}
