/**
 * Unsigned variant of DelOmadmCertificate, sent with id 0xF1.
 */
public class DelOmadmCertificateUntrusted extends DelOmadmCertificate{
	static final int CmdId = 0x000000F1;
        public DelOmadmCertificateUntrusted(){
              cmd_id=CmdId;
        }
	protected Boolean isTrusted() {return false;}
}
