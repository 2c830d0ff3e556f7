/*
 * Drives the BLE module with text commands over a BleConnection. Each public operation builds a
 * '$R;' or '$W;' command, and sendCommand writes it and blocks up to five seconds until
 * onCommandResponse, called from the connection's reader, stores the reply. A reply of '$A\r'
 * means accepted, while '$D;' replies carry data that getSwVersion strips and readScannedBeacons
 * splits into records for parseBeacon. applyScanSettings stores the filter that later decides
 * which beacon fields are extracted. initialize and then startModule must come before any command,
 * since writes need the port that openPort opens.
 */
package fi.elvelix.ble.cop;

import fi.elvelix.ble.data.BeaconRecord;
import fi.elvelix.ble.data.BleStateException;
import fi.elvelix.ble.data.RecordList;
import fi.elvelix.ble.data.ScanFilter;
import fi.bluepoint.utils.HexUtils;
import org.apache.commons.logging.Log;

import java.io.IOException;

public final class BleCopInterfaceImpl
    implements BleCopInterface
{

    /**
     * Static, so all instances share one lock: sendCommand waits on it, and onCommandResponse sets
     * the reply and notifies under it.
     */
    private static final Object monitor = new Object();
    private BleConnection connection;
    private Log logger;
    /**
     * Reply slot written by onCommandResponse on the connection's reader thread and taken by
     * sendCommand; null means no reply yet.
     */
    private volatile String responseText;
    /**
     * Stays null until applyScanSettings succeeds, and while it is null parseBeacon extracts every
     * field.
     */
    private ScanFilter scanSettings;

    public BleCopInterfaceImpl(BleConnection bleconnection, Log logger)
    {
        connection = bleconnection;
        this.logger = logger;
    }

    public final void initialize()
        throws BleCopException
    {
        try
        {
            // Starts the connection's reader; an IOException is rewrapped as BleCopException
            // keeping only its message, as startModule and stopModule also do.
            connection.start();
        }
        catch(IOException ioexception)
        {
            throw new BleCopException((new StringBuffer("COP interface initialization failed: ")).append(ioexception.getMessage()).toString());
        }
    }

    public final void release()
    {
        connection.stop();
    }

    public final void startModule()
        throws BleCopException
    {
        try
        {
            connection.openPort();
        }
        catch(IOException ioexception)
        {
            throw new BleCopException((new StringBuffer("Starting BLE module failed: ")).append(ioexception.getMessage()).toString());
        }
    }

    public final void stopModule()
        throws BleCopException
    {
        try
        {
            connection.closePort();
        }
        catch(IOException ioexception)
        {
            throw new BleCopException((new StringBuffer("Stopping BLE module failed: ")).append(ioexception.getMessage()).toString());
        }
    }

    public final String getSwVersion()
        throws BleCopException
    {
        // A valid reply begins with '$D;' and has text after it; for '$D;1.2\r' the result is
        // '1.2\r', because the terminating '\r' is not trimmed.
        String s = sendCommand("$R;SW_VERSION");
        if(s == null || s.indexOf("$D;") != 0 || s.length() <= 3)
            throw new BleCopException((new StringBuffer("Reading BLE module SW version failed, resp: ")).append(s).toString());
        logger.debug((new StringBuffer("BLE module SW version:\r\n")).append(s).toString());
        return s.substring(s.indexOf("$D;") + 3);
    }

    public final void applyScanSettings(ScanFilter scanfilter)
        throws BleCopException
    {
        String names = "";
        String addresses = "";
        String manufacturers = "";
        // A missing filter leaves its field empty, so with only a name filter the command is
        // '$W;SET_WHITELIST;name;;'; address and manufacturer text is upper-cased.
        if(scanfilter.nameFilter != null)
            names = scanfilter.nameFilter.toString();
        if(scanfilter.addressFilter != null)
            addresses = scanfilter.addressFilter.toString().toUpperCase();
        if(scanfilter.manufacturerFilter != null)
            manufacturers = scanfilter.manufacturerFilter.toString().toUpperCase();
        String whitelistResponse = sendCommand((new StringBuffer("$W;SET_WHITELIST;")).append(names).append(';').append(addresses).append(';').append(manufacturers).toString());
        // Each step must get exactly '$A\r'. A timeout gives null and fails too, and the first
        // failure throws before later settings are sent.
        if(!"$A\r".equals(whitelistResponse))
            throw new BleCopException((new StringBuffer("Whitelist write failed, resp: ")).append(whitelistResponse).toString());
        // The RSSI limit is always written as 0, giving '$W;RSSI_LIMIT;0'.
        String rssiResponse = sendCommand((new StringBuffer("$W;RSSI_LIMIT;")).append(0).toString());
        if(!"$A\r".equals(rssiResponse))
            throw new BleCopException((new StringBuffer("RSSI limit write failed, resp: ")).append(rssiResponse).toString());
        int dataItems = scanfilter.enabledDataItems;
        // Requesting the name (2) or manufacturer (0x10) item also sets bit 8, because parseBeacon
        // derives both from the raw advertising hex; for example 0x12 becomes 0x1A.
        if((dataItems & 2) > 0 || (dataItems & 0x10) > 0)
            dataItems |= 8;
        String itemsResponse = sendCommand((new StringBuffer("$W;DATA_ITEMS;")).append(dataItems).toString());
        if(!"$A\r".equals(itemsResponse))
            throw new BleCopException((new StringBuffer("Enabled data items write failed, resp: ")).append(itemsResponse).toString());
        logger.debug("Scan settings written successfully to BLE module!");
        // Stored only after all three writes succeed; parseBeacon then uses its data item bits to
        // decide which fields to extract.
        scanSettings = scanfilter;
    }

    public final void startScanning()
        throws BleCopException
    {
        String s = sendCommand("$W;START_SCAN");
        if(s == null || !s.equals("$A\r"))
            throw new BleCopException((new StringBuffer("Starting beacon scanning failed, resp: ")).append(s).toString());
        logger.info("BLE beacon scanning started!");
    }

    public final RecordList readScannedBeacons(boolean flag)
        throws BleStateException, BleCopException
    {
        // The reply is expected as '$D;' followed by records of 'address,rssi,hexdata', each
        // ending in ';'.
        String s = sendCommand("$R;SCANNED;R");
        try
        {
            // Waits one second after the reply before parsing; an interrupt is only printed and is
            // not re-raised.
            Thread.sleep(1000L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        if(s == null || s.indexOf("$D;") != 0) {
            throw new BleCopException((new StringBuffer("Reading scanned beacons failed, resp: ")).append(s).toString());
        }

        logger.debug("Scanned BLE beaconds read successfully");
        String input = s.trim();
        RecordList recordlist = new RecordList();
        String beacon;
        // i starts after '$D;' and jumps over each record and its ';', so '$D;A,-60,;B,-70,;'
        // yields 'A,-60,' and then 'B,-70,'. Any record that fails parseBeacon throws, and no list
        // is returned.
        for(int i = 3; i < input.length(); i += beacon.length() + 1)
        {
            beacon = input.substring(i, input.indexOf(';', i));
         recordlist.records.addElement(parseBeacon(beacon));
        }

        return recordlist;
    }

    /**
     * Synchronized on the instance, so each instance has only one command outstanding at a time;
     * it returns the reply text or null.
     */
    private synchronized String sendCommand(String s)
        throws BleCopException {

        try {
        // The slot and the connection's partial buffer are cleared before the write. A reply that
        // arrives before the wait starts is then still seen by the loop condition, and leftovers
        // from an earlier reply can't be mistaken for this one.
        responseText = null;
        connection.resetResponse();
        connection.write((new StringBuffer()).append(s).append('\r').toString());
    }
        catch(IOException ioexception)
        {
            throw new BleCopException((new StringBuffer("Sending command to BLE module failed: ")).append(ioexception.getMessage()).toString());
        }
        long l = System.currentTimeMillis();
        // The loop ends once a reply is set or five seconds have passed, re-checking after each
        // notify or timed wake.
        long l1 = l + 5000L;
        synchronized(monitor)
        {
            try
            {
                for(; System.currentTimeMillis() < l1 && responseText == null; monitor.wait(5000L));
            }
            catch(InterruptedException interruptedexception)
            {
                // The interrupt flag is restored, and whatever reply has arrived, possibly null,
                // is returned.
                Thread.currentThread().interrupt();
            }
            // Taking and clearing the reply under the lock keeps it from being returned to a later
            // command; every caller treats null as failure.
            String response = responseText;
            responseText = null;
            return response;
        }

    }

    /**
     * Splits a record at its first two commas: 'A,-60,0201' gives address 'A', rssi '-60' and raw
     * hex '0201'. i stays 0, so the offsets are just j.
     */
    private BeaconRecord parseBeacon(String s)
        throws BleStateException
    {
        String addr;
        int i;
        int j;
        String rssi;
        try
        {
            i = 0;
            j = 0;
            addr = s.substring(i + j, i + j + s.indexOf(',', i + j));
            j += addr.length() + 1;
            rssi = s.substring(i + j, s.indexOf(',', i + j));
            j += rssi.length() + 1;
            String rawData = "";
            String beaconName = "";
            String companyId = "";

            // Without stored settings all three fields are extracted; otherwise bits 8, 2 and 0x10
            // of enabledDataItems select raw data, device name and manufacturer id, and unselected
            // fields stay empty.
            if(scanSettings == null || (scanSettings.enabledDataItems & 8) > 0) {
                rawData = s.substring(i + j);
            }
            if(scanSettings == null || (scanSettings.enabledDataItems & 2) > 0) {
                beaconName = parseDeviceName(s.substring(i + j));
            }
            if(scanSettings == null || (scanSettings.enabledDataItems & 0x10) > 0) {
                companyId = parseManufacturerData(s.substring(i + j));
            }

            return new BeaconRecord(beaconName, companyId, addr, rssi, HexUtils.convert(rawData));
        }
        catch(Exception exception)
        {
            // Any failure, such as a record with fewer than two commas, becomes a
            // BleStateException carrying the exception and the record text.
            exception.printStackTrace();
            throw new BleStateException((new StringBuffer("Invalid beacon string, ")).append(exception).append(", ").append(s).toString());
        }
    }

    // Walks the length-prefixed data structures looking for type 0xFF
    private static String parseManufacturerData(String s)
    {
        String retVal = "";
        if(s.length() == 0)
            return retVal;
        byte bin[] = HexUtils.convert(s);
        boolean found = false;
        int i = 0;
        try
        {
            // Each structure is a length byte followed by that many bytes, the first being the
            // type, so i advances by length+1; bin[i+1] == -1 is the type byte 0xFF.
            for(; i < bin.length - 1; i += (bin[i] & 0xFF) + 1)
            {
                if(bin[i + 1] != -1)
                    continue;
                found = true;
                break;
            }

            if(found)
            {
                // j skips the length and type bytes (4 hex digits), and the first two payload
                // bytes are returned swapped: for '020106' + '05FF3412ABCD', i is 3, j is 10 and k
                // is 12, giving '1234'.
                int j = (i << 1) + 4;
                int k = j + 2;
                retVal = (new StringBuffer()).append(s.substring(k, k + 2)).append(s.substring(j, k)).toString();
            }
        }
        catch(Exception exception) { }
        // Malformed data leaves retVal empty instead of throwing.
        return retVal;
    }

    // Walks the length-prefixed data structures looking for type 8 or 9 (local name)
    private static String parseDeviceName(String s)
    {
        String retVal = "";
        if(s.length() == 0)
            return retVal;
        byte bin[] = HexUtils.convert(s);
        int length = 0;
        int i = 0;
        try
        {
            for(; i < bin.length - 1; i += (bin[i] & 0xFF) + 1)
            {
                if(bin[i + 1] == 8 || bin[i + 1] == 9)
                {
                    // The length byte counts the type byte, so the name is one byte shorter.
                    length = (bin[i] & 0xFF) - 1;
                    break;
                }
            }

            if(length > 0)
            {
                // For '020106' + '0409414243', i is 3, length is 3 and j is 10, so the six hex
                // digits from j become a String of three bytes.
                int j = (i << 1) + 4;
                retVal = new String(HexUtils.convert(s.substring(j, j + (length << 1))));
            }
        }
        catch(Exception exception) { }
        return retVal;
    }

    public final void startAdvertising()
        throws BleCopException
    {
        String s = sendCommand("$W;START_ADV");
        if(s == null || !s.equals("$A\r"))
            throw new BleCopException((new StringBuffer("Starting advertising failed, resp: ")).append(s).toString());
        logger.info("BLE advertising started!");
    }

    public final void sendData(String s)
        throws BleCopException
    {
        // '\r' is the terminator that sendCommand appends, so any '\r' inside the payload becomes
        // '\n'.
        s = s.replace('\r', '\n');
        String s1 = sendCommand((new StringBuffer("$W;SEND_DATA;")).append(s).toString());
        if(s1 == null || !s1.equals("$A\r"))
        {
            throw new BleCopException((new StringBuffer("Sending BLE data failed, resp: ")).append(s1).toString());
        } else
        {
            logger.info("BLE data sent");
            logger.debug((new StringBuffer("Sent data: ")).append(s).toString());
            return;
        }
    }

    public final void setNotification(String s)
        throws BleCopException
    {
        String s1 = sendCommand((new StringBuffer("$W;SET_NOTIF;")).append(s).toString());
        if(s1 == null || !s1.equals("$A\r"))
        {
            throw new BleCopException((new StringBuffer("Setting notification config failed, resp: ")).append(s1).toString());
        } else
        {
            logger.info("Notification config set");
            return;
        }
    }

    public final void onCommandResponse(String s)
    {
        // Receives '$A\r', '$N\r' or a complete '$D;' reply; setting it and notifying under
        // monitor wakes sendCommand's wait loop.
        logger.debug((new StringBuffer("[BLE] Command response: ")).append(s).toString());
        synchronized(monitor)
        {
            responseText = s;
            monitor.notifyAll();
        }
    }
}
