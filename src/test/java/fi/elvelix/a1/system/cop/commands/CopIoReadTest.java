/*
 * Parses a zeroed IO read with bytes 10–11 set to 0x12 0x34 and byte 26 to 0x56: the first LED
 * time reads 0x1234, the first out time 0x5600, and out time (1, 3) is rejected.
 */
package fi.elvelix.a1.system.cop.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CopIoReadTest {

	@Test
	void firstTimeOfEachAreaIsNumberZeroAndReadsStayInTheBuffer() {
		byte[] response = new byte[CopIoRead.BUFFER_LENGTH];
		response[10] = 0x12;
		response[11] = 0x34;
		response[26] = 0x56;
		CopIoRead read = new CopIoRead();
		read.parseResponse(response);
		assertEquals(0x1234, read.getLedTime(0, 0));
		assertEquals(0x5600, read.getOutTime(0, 0));
		assertThrows(IllegalArgumentException.class, () -> read.getOutTime(1, 3));
	}
}
