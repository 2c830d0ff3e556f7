/**
 * Unsigned variant of DelHttpsCertificate, sent with id 0x81.
 */
public class DelHttpsCertificateUntrusted extends DelHttpsCertificate{
	static final int CmdId = 0x00000081;
	
	public DelHttpsCertificateUntrusted(){cmd_id = CmdId;}

	protected Boolean isTrusted() {return false;}
}
