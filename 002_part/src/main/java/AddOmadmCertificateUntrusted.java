/**
 * Unsigned variant of AddOmadmCertificate, sent with id 0xE1.
 */
public class AddOmadmCertificateUntrusted extends AddOmadmCertificate {
	static final int CmdId = 0x000000E1;
        public AddOmadmCertificateUntrusted(){
            cmd_id=CmdId;
        }
	protected Boolean isTrusted() {return false;}
}
