/*
 * Tests PinManager with JDK dynamic proxies for its collaborators: the first test installs a
 * static IoManager checker whose readIo returns a status and whose other calls capture the written
 * ByteHolder, the second creates pins on the device host and releases them through shutdown.
 */
package fi.elvelix.io.pins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import devicehost.DeviceHost;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a11.commands.PowerOutputMessage;
import fi.elvelix.device.control.ControlState;
import fi.elvelix.device.control.io.ports.ByteHolder;
import fi.elvelix.device.control.io.ports.StatusReader;
import fi.elvelix.gpio.InputPort;
import fi.elvelix.gpio.OutputPort;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The pins and outputs of the 124 platform's IO manager, on the device stand-ins. */
class PinManagerTest {

	@Test
	void anOutputSwitchedOffIsWrittenOff() throws Exception {
		ByteHolder[] written = new ByteHolder[1];
		StatusReader outputs1And2On = proxy(StatusReader.class, (p, m, a) -> new byte[] { 0, 15 });
		PinManager io = new PinManager(null, proxy(ICopDriver.class, (p, m, a) -> null),
				proxy(IoContext.class, (p, m, a) -> new PowerOutputMessage()));
		IoManager.setIoChecker(proxy(ControlState.class,
				(p, m, a) -> m.getName().equals("readIo") ? outputs1And2On : (written[0] = (ByteHolder) a[0])));
		io.setOutputState(1, false);
		// Outputs read as 15, binary 1111; switching output 1 off clears bit 0, leaving 14,
		// written as 2 | 12.
		assertEquals(2 | 12, written[0].getValue());
	}

	@Test
	void shutdownReleasesThePinsCreatedOnDemand() throws Exception {
		DeviceHost.loadNatives();
		PinManager io = new PinManager(null, null, null);
		io.createPin(2, 0, 0);
		io.createPin(3, 1, 0);
		io.shutdown(true);
		// Reopening pins 2 and 3 as GPIO3 and GPIO4 after shutdown checks that shutdown released
		// them.
		new InputPort(new Vector<Object>(List.of("GPIO3"))).release();
		new OutputPort(new Vector<Object>(List.of("GPIO4")), new Vector<Object>(List.of(0))).release();
	}

	/**
	 * Every call on the returned proxy goes to the handler, whose result must fit the called
	 * method's return type.
	 */
	static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}
}
