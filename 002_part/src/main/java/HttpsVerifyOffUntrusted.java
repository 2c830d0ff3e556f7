/**
 * Unsigned variant of HttpsVerifyOff, sent with id 0x31.
 */
public class HttpsVerifyOffUntrusted extends HttpsVerifyOff {
	static final int CmdId = 0x00000031;
	public HttpsVerifyOffUntrusted(){cmd_id=CmdId;}
	protected Boolean isTrusted() {return false;}
}
