/**
 * Unsigned variant of DelAllHttpsCertificates, sent with id 0x91.
 */
public class DelAllHttpsCertificatesUntrusted extends DelAllHttpsCertificates{
	static final int CmdId = 0x00000091; 
	public DelAllHttpsCertificatesUntrusted(){cmd_id=CmdId;}
	protected Boolean isTrusted() {return false;}
}
