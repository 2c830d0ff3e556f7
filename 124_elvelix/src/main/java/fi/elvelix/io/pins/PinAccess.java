/*
 * Pin operations that IoManager's public wrappers forward to; PinManager implements them.
 */
package fi.elvelix.io.pins;

import fi.elvelix.gpio.Pin;

import java.io.IOException;

public interface PinAccess {
	Pin createPin(int id, int dir, int initialValue);

	Pin getPin(int id);

	void setPinsEnabled(boolean on) throws IOException;

	void setPin(int id, boolean on) throws IOException;

	void shutdown(boolean on);
}
