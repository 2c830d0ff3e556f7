package fi.elvelix.watchdog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fi.elvelix.gpio.Pin;
import fi.elvelix.io.pins.PinAccess;
import fi.elvelix.iomgr.IoPinApi;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.commons.logging.impl.NoOpLog;
import org.junit.jupiter.api.Test;

/** The watchdogs' coprocessor reset, in 123 and in 124: a pulse on the reset pin, not a level. */
class WatchdogTest {

	@Test
	void resetCoprocessorReleasesTheResetPin() {
		List<Object> written = new CopyOnWriteArrayList<Object>();
		new Watchdog(new NoOpLog(), proxy(IoPinApi.class, written), null, null).resetCoprocessor();
		assertEquals(List.of(1, 0), written);
		written.clear();
		new fi.elvelix.a1.a.watchdog.Watchdog(new NoOpLog(), proxy(PinAccess.class, written), null, null).resetCoprocessor();
		assertEquals(List.of(1, 0), written);
	}

	/** Pin access whose createPin hands out a pin that records the values written to it. */
	static <T> T proxy(Class<T> type, List<Object> written) {
		Pin pin = (Pin) Proxy.newProxyInstance(Pin.class.getClassLoader(), new Class<?>[] { Pin.class },
				(p, m, a) -> {
					if (m.getName().equals("write")) {
						written.add(a[0]);
					}
					return null;
				});
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> pin));
	}
}
