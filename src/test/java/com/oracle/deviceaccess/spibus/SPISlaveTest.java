package com.oracle.deviceaccess.spibus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.oracle.deviceaccess.PeripheralNotAvailableException;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 4 (SPI) over the device stand-in's echoing slave. */
class SPISlaveTest {

    @BeforeAll
    static void natives() {
        devicehost.DeviceHost.loadNatives();
    }

    @Test
    void transfersReachTheEchoSlave() throws Exception {
        SPISlave slave = SPIManager.getSlave("ECHO");
        assertEquals(1, slave.getID());
        assertEquals(8, slave.getWordLength());
        slave.write(new byte[] {1, 2, 3}, 0, 3);
        byte[] read = new byte[3];
        slave.read(read, 0, 3);
        assertArrayEquals(new byte[] {1, 2, 3}, read);
        // A transfer reads back the byte written by the one before it. The result here is ignored,
        // and 0x5A comes back on the next call.
        slave.writeAndRead(0x5A);
        assertEquals(0x5A, slave.writeAndRead(0));
        slave.close();
        // A closed slave refuses further transfers.
        assertThrows(PeripheralNotAvailableException.class, () -> slave.read());
        assertEquals("ECHO", SPIManager.getSlave(1).getName());
        // An unknown id fails with an IOException.
        assertThrows(IOException.class, () -> SPIManager.getSlave(9));
    }
}
