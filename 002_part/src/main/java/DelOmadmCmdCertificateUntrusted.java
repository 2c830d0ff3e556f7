/**
 * Unsigned variant of DelOmadmCmdCertificate, sent with id 0x2100.
 */
public class DelOmadmCmdCertificateUntrusted extends DelOmadmCmdCertificate{
	static final int CmdId = 0x00002100; 
        public DelOmadmCmdCertificateUntrusted(){
            cmd_id=CmdId;
        }
	protected Boolean isTrusted() {return false;}
}
