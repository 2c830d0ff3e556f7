/*
 * Creates pin 2, calls setEnabled(false), then sets the pin false and checks the device level for
 * index 2 is high, as the pin is active-low.
 */
package fi.elvelix.iomgr;

import static org.junit.jupiter.api.Assertions.assertTrue;

import devicehost.DeviceHost;
import devicestub.module.Io;
import org.junit.jupiter.api.Test;

class IoPinManagerTest {

	@Test
	void setPinStateWritesAnAllocatedPinAfterSetEnabled() throws Exception {
		DeviceHost.loadNatives();
		IoPinManager io = new IoPinManager(null, null, null);
		io.createPin(2, 1, 0);
		io.setEnabled(false);
		// Active-low: false drives GPIO3 high.
		io.setPinState(2, false);
		assertTrue(Io.level(2));
	}
}
