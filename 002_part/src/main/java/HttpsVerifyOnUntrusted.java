/**
 * Unsigned variant of HttpsVerifyOn, sharing id 0x31 with HttpsVerifyOffUntrusted.
 */
public class HttpsVerifyOnUntrusted extends HttpsVerifyOn {
	static final int CmdId = 0x00000031;
	public HttpsVerifyOnUntrusted(){cmd_id=CmdId;}
	protected Boolean isTrusted() {return false;}
}
