/*
 * Fills a CAN FIFO response with each byte equal to its index, so the parsed FMS data shows which
 * source bytes land at 36 to 41: 110, 109, 118, 117, 119, 122, in that order.
 */
package fi.elvelix.a1.system.cop.commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class CanFifoFms2ParseTest {

	@Test
	void vehicleSpeedComesFromTheFrameAfterServiceDistance() {
		byte[] response = new byte[CopCanFifoRead.BUFFER_LENGTH];
		for (int i = 0; i < response.length; i++) {
			response[i] = (byte) i;
		}
		CanFifoFms2Parse fms = new CanFifoFms2Parse();
		fms.parseResponse(response);
		assertArrayEquals(new byte[] { 110, 109, 118, 117, 119, 122 }, Arrays.copyOfRange(fms.getFmsData(), 36, 42));
	}
}
