/**
 * Unsigned variant of DelHttpsClientCertificate, sent with id 0xB1.
 */
public class DelHttpsClientCertificateUntrusted extends DelHttpsClientCertificate{
	static final int CmdId = 0x000000B1;
	public DelHttpsClientCertificateUntrusted(){cmd_id = CmdId;}
	protected Boolean isTrusted() {return false;}
}
