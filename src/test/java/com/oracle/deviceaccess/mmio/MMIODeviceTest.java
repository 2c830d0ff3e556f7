package com.oracle.deviceaccess.mmio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.midp.ams.headless.LogCommand;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 4 (MMIO) over the device stand-in's memory, and the watchdog log command that reads it. */
class MMIODeviceTest {

    @BeforeAll
    static void natives() {
        devicehost.DeviceHost.loadNatives();
    }

    @Test
    void rawBlockReadsAndWritesDeviceMemory() throws Exception {
        RawBlock block = MMIOManager.getDevice("WDOG").getBlock("WDOG_LOG");
        // The two ints fill bytes 100 to 107. -2 is 0xFFFFFFFE, so its four bytes come out as -2,
        // -1, -1, -1, after 4, 3, 2, 1 for 0x01020304.
        block.setInts(100, new int[] {0x01020304, -2}, 0, 2);
        byte[] bytes = new byte[8];
        block.getBytes(100, bytes, 0, 8);
        // the device is little-endian
        assertArrayEquals(new byte[] {4, 3, 2, 1, -2, -1, -1, -1}, bytes);
        block.setLong(200, 0x1122334455667788L);
        // The device reached by id 1001 sees this write, so it shares memory with "WDOG". In
        // little-endian order the low half 0x55667788 sits at 200..203 and the high half 0x1122
        // ends at 206..207.
        assertEquals(0x55667788, MMIOManager.getDevice(1001).getBlock("WDOG_LOG").getInt(200));
        assertEquals((short) 0x1122, block.getShort(206));

        // Four bytes read at 4094 run past the end of the block.
        assertThrows(AccessOutOfBoundsException.class, () -> block.getInt(4094));
        assertThrows(PeripheralNotFoundException.class, () -> MMIOManager.getDevice(7));
        assertThrows(PeripheralNotAvailableException.class, () -> MMIOManager.getDevice(1001).getBlock("NONE"));
        block.close();
        // Closing the block refuses any later access, even though the device is still there.
        assertThrows(PeripheralNotAvailableException.class, () -> block.getByte(0));
    }

    @Test
    void logCommandShowsTheWatchdogLog() throws Exception {
        RawBlock block = MMIOManager.getDevice(1001).getBlock("WDOG_LOG");
        List<String> out = new ArrayList<>();
        new LogCommand().execute(new String[] {"ams-log", "wdog"}, out::add);
        // The header bytes at 0 are not yet set, so the command reports that no log exists.
        assertEquals("<<ams-log,OK,Normal restart: No emergency logging found\r\n", out.get(0));

        // With this header, the expected output is two 6-byte lines read from offset 16, one line
        // per response, then a closing CRLF.
        block.setBytes(0, "WLSS".getBytes(), 0, 4);
        block.setInts(4, new int[] {16, 2, 6}, 0, 3);
        block.setBytes(16, "boot  crash!".getBytes(), 0, 12);
        out.clear();
        new LogCommand().execute(new String[] {"ams-log", "wdog"}, out::add);
        assertEquals(List.of("<<ams-log,boot  ", "<<ams-log,crash!", "\r\n"), out);
        // Zeroing the header again restores the "no emergency logging" state this test starts
        // from.
        block.setBytes(0, new byte[4], 0, 4);
    }
}
