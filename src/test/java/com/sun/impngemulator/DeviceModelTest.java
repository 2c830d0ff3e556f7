package com.sun.impngemulator;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.impngemulator.mmio.MMIOBridge;
import com.sun.impngemulator.mmio.MMIOHandlerImpl;
import com.sun.impngemulator.mmio.MMIOManager;
import com.sun.jme.toolkit.environment.WorkdirHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the emulated device's GPIO and MMIO that the device's VM relies on. */
class DeviceModelTest {
    @TempDir
    File workdir;

    @Test
    void gpioQueuesOnlySubscribedInputsAndKeepsPortsInRange() throws Exception {
        Pin button = new Pin();
        button.setId(3);
        button.setName("BUTTON1");
        Port port = new Port();
        port.setId(2);
        port.setMaxValue(15);
        PinsPorts pinsPorts = new PinsPorts();
        pinsPorts.addPin(button);
        pinsPorts.addPort(port);
        TabGPIO tab = new TabGPIO();
        tab.addPinsPorts(pinsPorts);
        // The tab is stored where the static GpioBridge calls below reach it.
        new GpioBridge().setTabGPIO(tab);

        // The name lookup ignores case.
        assertEquals(3, GpioBridge.pinIdByName("button1".getBytes()));
        // A change before subscribing queues nothing.
        button.setBoolValueFromEmulator(true);
        GpioBridge.startPinNotifications(3);
        button.setBoolValueFromEmulator(false);
        // After subscribing, the change to false queues one message for pin 3 with value 0.
        assertArrayEquals(new int[] {1, 3, 0}, GpioBridge.pollNextMessage());
        GpioBridge.stopPinNotifications(3);
        // An empty queue gives {0}.
        assertArrayEquals(new int[] {0}, GpioBridge.pollNextMessage());

        // 16 is above the port's maximum of 15, so it is not stored and the port stays 0.
        GpioBridge.setPortValue(2, 16);
        assertEquals(0, GpioBridge.getPortValue(2));
        GpioBridge.setPortValue(2, 15);
        assertEquals(15, GpioBridge.getPortValue(2));
    }

    @Test
    void mmioKeepsTheDevicesByteOrderAndRefusesAddressesOutsideItsMemory() throws Exception {
        String p = "runtime.internal.deviceaccess.mmio.";
        // Mixed order swaps bytes within each unit of the width passed as the last argument: with
        // 2, bytes 1 2 3 4 are stored as 2 1 4 3.
        Files.writeString(new File(workdir, "device.properties").toPath(), p + "deviceCount=1\n"
                + p + "device0.id=7\n" + p + "device0.name=REGS\n" + p + "device0.byteOrdering=mixed\n"
                + p + "device0.rawMemCount=2\n" + p + "device0.mem0.name=CTRL\n" + p + "device0.mem0.address=0x100\n"
                + p + "device0.mem0.type=int\n" + p + "device0.mem1.name=BUF\n" + p + "device0.mem1.address=0x200\n"
                + p + "device0.mem1.type=block\n" + p + "device0.mem1.size=8\n");
        MMIOHandlerImpl memory = new MMIOHandlerImpl();
        MMIOManager manager = new MMIOManager();
        manager.setWorkdirHelper(new WorkdirHelper() {
            public File deviceWorkDirectory(String deviceName) {
                return workdir;
            }
        });
        manager.setEmulatorId("device");
        manager.setMmioHandler(memory);
        manager.start();
        // This hands the started manager to the static MMIOBridge calls.
        new MMIOBridge().setMmioManager(manager);

        // 0 means the write was accepted.
        assertEquals(0, MMIOBridge.setValueUnordered(0x100, new byte[] {1, 2, 3, 4}, 2));
        assertArrayEquals(new byte[] {2, 1, 4, 3}, memory.getRawMemory(0x100, 4));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, MMIOBridge.getValueUnordered(0x100, 4, 2));
        // an int array in mixed order is stored and read back like the single value
        assertEquals(0, MMIOBridge.setIntsUnordered(0x200, new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 2));
        assertArrayEquals(new byte[] {2, 1, 4, 3, 6, 5, 8, 7}, memory.getRawMemory(0x200, 8));
        // Raw bytes 2 1 4 3 written directly read back as 1 2 3 4 through the ordered call.
        memory.setRawMemory(0x204, new byte[] {2, 1, 4, 3});
        assertArrayEquals(new byte[] {1, 2, 3, 4, 1, 2, 3, 4}, MMIOBridge.getIntsUnordered(0x200, 8, 2));
        // CTRL covers 0x100..0x103, so 0x104 lies in no region and the write returns -1.
        assertEquals(-1, MMIOBridge.setValue(0x104, new byte[] {1, 2, 3, 4}));
        // Reading bytes from the int region returns an empty array, not its content.
        assertArrayEquals(new byte[0], MMIOBridge.getBytes(0x100, 4));
    }
}
