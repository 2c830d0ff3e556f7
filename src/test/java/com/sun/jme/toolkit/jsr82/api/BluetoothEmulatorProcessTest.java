package com.sun.jme.toolkit.jsr82.api;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.jsr253.server.MtaServerProcessTest;
import com.sun.jme.toolkit.remoting.client.api.CallbackRegistration;
import com.sun.jme.toolkit.remoting.client.rmiimpl.ObjectServerConnectionImpl;
import com.sun.kvem.midp.io.j2se.bt.bcc.BTClientCallback;
import com.sun.kvem.midp.io.j2se.bt.bcc.BluetoothEmulatorInterface;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two emulated devices find each other and a service record through the device manager's BluetoothEmulator. */
class BluetoothEmulatorProcessTest {
    @TempDir File home;

    /** Registers a device's callback for its address, as an emulated device does. */
    public static class Registration implements CallbackRegistration<BTClientCallback, BluetoothEmulatorInterface> {
        final long address;

        Registration(long address) {
            this.address = address;
        }

        public void registerWith(BTClientCallback callback, BluetoothEmulatorInterface emulator) {
            emulator.registerBTDeviceCallback(address, callback);
        }

        public void unregisterFrom(BTClientCallback callback, BluetoothEmulatorInterface emulator) {
            emulator.unRegisterBTDeviceCallback(address);
        }
    }

    public static class Device implements BTClientCallback {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        /**
         * Events not under test are dropped.
         */
        public void dataReceived(int connectionHandle, int status) {
        }

        public void connectionAccepted(int connectionHandle) {
        }

        public void deviceDiscovered(long btAddress) {
            // Hex with no prefix: address 0x101 is recorded as "discovered 101".
            events.add("discovered " + Long.toHexString(btAddress));
        }

        public void inquiryComplete() {
            events.add("inquiry complete");
        }

        public void recordFound(int searchHandle, int recordHandle) {
            events.add("found " + searchHandle + " " + recordHandle);
        }

        public void recordSearchingComplete(int searchHandle, int status) {
            events.add("complete " + searchHandle + " " + status);
        }

        public void deviceAuthenticated(long btAddress, boolean authenticated) {
        }

        public void deviceEncryptionChanged(long btAddress, boolean encrypted) {
        }

        String next() throws InterruptedException {
            return events.poll(10, TimeUnit.SECONDS);
        }
    }

    /**
     * Searches for part as consecutive bytes; each byte is masked to 0..255 so values such as 0x80
     * match the positive ints given. An empty part always matches.
     */
    static boolean contains(byte[] data, int... part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && (data[i + j] & 0xff) == part[j]) {
                j++;
            }
            if (j == part.length) {
                return true;
            }
        }
        return false;
    }

    @Test
    void devicesDiscoverEachOtherAndFindAServiceRecord() throws Exception {
        ObjectServerConnectionImpl connection = new ObjectServerConnectionImpl();
        MtaServerProcessTest.startDeviceManager(home, connection);
        try {
            BluetoothEmulatorInterface emulator = connection.findObject(BluetoothEmulatorInterface.class, "BluetoothEmulator");
            // Both use base 0x100; the second gets the next address, 0x101, and Beta's inquiry
            // then reports Alpha at 0x100.
            long alpha = emulator.registerDevice(0x100, "Alpha");
            long beta = emulator.registerDevice(0x100, "Beta");
            assertEquals(0x101, beta);
            Device a = new Device();
            Device b = new Device();
            connection.registerCallback("BluetoothEmulator", BTClientCallback.class, a, new Registration(alpha));
            connection.registerCallback("BluetoothEmulator", BTClientCallback.class, b, new Registration(beta));
            // Both devices use the same access code, so each one's inquiry finds only the other.
            emulator.setAccessCode(alpha, 0x9E8B33);
            emulator.setAccessCode(beta, 0x9E8B33);

            emulator.startDeviceInquiry(alpha, 0x9E8B33);
            assertEquals("discovered 101", a.next());
            assertEquals("inquiry complete", a.next());
            emulator.startDeviceInquiry(beta, 0x9E8B33);
            assertEquals("discovered 100", b.next());
            assertEquals("inquiry complete", b.next());
            assertEquals("Beta", emulator.getFriendlyName(beta));

            // Beta offers serial port 0x1101 on RFCOMM: class list, protocol descriptors (L2CAP, RFCOMM 0), name "Chat"
            byte[] record = {0x35, 0x22, 0x09, 0x00, 0x01, 0x35, 0x03, 0x19, 0x11, 0x01,
                0x09, 0x00, 0x04, 0x35, 0x0C, 0x35, 0x03, 0x19, 0x01, 0x00, 0x35, 0x05, 0x19, 0x00, 0x03, 0x08, 0x00,
                0x09, 0x01, 0x00, 0x25, 0x04, 'C', 'h', 'a', 't'};
            // A new record is stored with a nonzero handle; the truncated record below returns 0.
            int recordHandle = emulator.SDDBUpdateRecord(beta, 0, 0, record);
            assertNotEquals(0, recordHandle);
            // Rewrites the RFCOMM channel from 0 to 5 and returns the same handle; the found
            // record must then carry 0x08 0x05.
            assertEquals(recordHandle, emulator.SDDBUpdateChannel(beta, recordHandle, (byte) 5));
            assertEquals(1, emulator.getSDDBRecordsCount(beta));
            assertEquals(0, emulator.SDDBUpdateRecord(beta, 0, 0, new byte[] {0x35, 0x05, 0x09}));

            // Searches for UUID 0x1101 and requests no attributes.
            int search = emulator.searchSDDBServiceRecords(alpha, beta, new byte[] {0x19, 0x11, 0x01}, new short[0]);
            assertEquals("found " + search + " " + recordHandle, a.next());
            // Status 1 follows a search that found the record; the search below that finds none
            // ends with status 4.
            assertEquals("complete " + search + " 1", a.next());
            byte[] found = emulator.getSDPFoundRecord(alpha, search, recordHandle);
            // The size asked for by record handle must equal the length of the record fetched.
            assertEquals(found.length, emulator.getSDPFoundRecordSize(alpha, recordHandle));
            assertTrue(contains(found, 0x25, 0x04, 'C', 'h', 'a', 't'));
            assertTrue(contains(found, 0x08, 0x05), "RFCOMM channel 5");
            // The found record holds attribute 0x0000 with the handle as four big-endian bytes:
            // handle 0x00010005 gives 0x00, 0x01, 0x00, 0x05.
            assertTrue(contains(found, 0x09, 0x00, 0x00, 0x0A, recordHandle >>> 24, (recordHandle >> 16) & 0xff,
                    (recordHandle >> 8) & 0xff, recordHandle & 0xff), "record handle attribute");

            // a service Beta does not offer (128-bit form of 0x1105)
            search = emulator.searchSDDBServiceRecords(alpha, beta, new byte[] {0x1C, 0, 0, 0x11, 0x05, 0, 0, 0x10, 0,
                (byte) 0x80, 0, 0, (byte) 0x80, 0x5F, (byte) 0x9B, 0x34, (byte) 0xFB}, new short[0]);
            assertEquals("complete " + search + " 4", a.next());
        } finally {
            MtaServerProcessTest.closeDeviceManager(connection);
        }
    }
}
