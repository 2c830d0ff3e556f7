/**
 * Unsigned variant of the client certificate command, sent with id 0xA1 instead of 10.
 */
public class AddHttpsClientCertificateUntrusted extends AddHttpsClientCertificate {
	static final int CmdId = 0x000000A1;
        public AddHttpsClientCertificateUntrusted(){
            cmd_id=CmdId;
        }
	protected Boolean isTrusted() {return false;}
}
