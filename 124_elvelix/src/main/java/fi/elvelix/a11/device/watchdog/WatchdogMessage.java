/*
 * Sends a message that carries no data bytes and whose reply is ignored.
 */
package fi.elvelix.a11.device.watchdog;

import fi.elvelix.a11.device.cop.ByteBlock;
import fi.elvelix.a1.a.watchdog.Watchdog;

public final class WatchdogMessage extends ByteBlock {

	public WatchdogMessage(Watchdog watchdog) {
		super(259, 0);
	}

	protected final byte[] buildData() {
		return ByteBlock.EMPTY;
	}

	public final void parseResponse(byte[] buffer) {
	}
}
