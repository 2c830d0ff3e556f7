/*
 * Callback receiving unsolicited result code text, one queued piece per call.
 */
package fi.elvelix.atcommand.session;

public interface UrcListener {
	void onUnsolicited(String urc);
}
