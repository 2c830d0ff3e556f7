/**
 * Same parameters as AddHttpsCertificate, but sent unsigned with id 0x71.
 */
public class AddHttpsCertificateUntrusted extends AddHttpsCertificate{
	static final int CmdId = 0x00000071;
        public AddHttpsCertificateUntrusted() {
            cmd_id=CmdId;
        }
	protected Boolean isTrusted() {return false;}
}
