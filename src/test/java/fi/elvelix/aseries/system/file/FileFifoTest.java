/*
 * Checks that a FileFifo named f, over an in-memory IProperty holding only f.firstFile = 0,
 * returns a null first file name.
 */
package fi.elvelix.aseries.system.file;

import static org.junit.jupiter.api.Assertions.*;

import fi.elvelix.a1.system.utils.IProperty;
import java.time.Duration;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class FileFifoTest {

	@Test
	void firstFileNameIsNullWhenTheFirstIndexHasNoName() {
		Hashtable<String, String> keys = new Hashtable<String, String>();
		keys.put("f.firstFile", "0");
		IProperty record = new IProperty() {
			public String getProperty(String key) { return keys.get(key); }
			public void setProperty(String key, String value) { keys.put(key, value); }
		};
		// The preemptive 5 s timeout turns a call that never returns into a failure.
		assertNull(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new FileFifo("f", record, null).getFirstFileName()));
	}
}
