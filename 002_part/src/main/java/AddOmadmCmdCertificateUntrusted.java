/**
 * Unsigned variant of AddOmadmCmdCertificate, sent with id 0x1100.
 */
public class AddOmadmCmdCertificateUntrusted extends AddOmadmCmdCertificate {
	static final int CmdId = 0x00001100;
        public AddOmadmCmdCertificateUntrusted(){
            cmd_id=CmdId;
        }
	protected Boolean isTrusted() {return false;}
}
