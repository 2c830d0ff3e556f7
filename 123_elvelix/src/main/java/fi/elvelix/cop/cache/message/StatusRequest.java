/*
 * Sends a one-byte code as its payload, and parseResponse replaces the 12-byte buffer with the
 * response data. getValue decodes bytes 4 to 7 of that buffer. matches checks a notifier's buffer
 * against it for equal length and bytes.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.modem.command.Checkable;
import fi.elvelix.modem.command.Notifier;
import fi.elvelix.cop.cache.CopMessage;

public class StatusRequest extends CopMessage implements Checkable {

	protected byte[] buffer = new byte[12];
	private int code;

	public StatusRequest(int code) {
		super(513, 1);
		this.code = code;
	}
	
	protected StatusRequest(int type, int responseId) {
		super(513, 128);
	}
	
	protected byte[] buildPayload() {
		byte[] ret = new byte[1];
		ret[0] = (byte) code;
		return ret;
	}

	public void parseResponse(byte[] data) {
		buffer = data;
	}

	public final int getValue() {
		// Masking with 0xff stops sign extension: bytes 00 00 01 2C decode to 300. The buffer must
		// hold at least 8 bytes.
		return ((buffer[4] & 0xff) << 24) + ((buffer[5] & 0xff) << 16) + ((buffer[6] & 0xff) << 8) + (buffer[7] & 0xff);
	}

	public final boolean matches(Notifier notice) {
		byte[] statusrequest = notice.getBuffer();
		byte[] statusresponse = buffer;
		
		if (statusrequest.length != statusresponse.length) {
			return false;
		}
		for (int i = 0; i < statusrequest.length; i++) {
			if (statusrequest[i] != statusresponse[i]) {
				return false;
			}
		}
		return true;
	}
}
