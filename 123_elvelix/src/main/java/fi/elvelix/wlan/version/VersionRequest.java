/*
 * Message 259 with an empty payload, whose response is ignored.
 */
package fi.elvelix.wlan.version;

import fi.elvelix.cop.cache.CopMessage;
import fi.elvelix.watchdog.Watchdog;

public final class VersionRequest extends CopMessage {

	public VersionRequest(Watchdog wd) {
		super(259, 0);
	}

	protected final byte[] buildPayload() {
		return EMPTY;
	}

	public final void parseResponse(byte[] data) {
		// Do nothing
	}
}
