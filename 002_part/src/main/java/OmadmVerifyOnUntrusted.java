/**
 * Replaces the parent's id with 0x00C1; isTrusted false drops the keystore, IMEI and signature.
 */
public class OmadmVerifyOnUntrusted extends OmadmVerifyOn
{
    static final int CmdId = 0x00C1;

	public OmadmVerifyOnUntrusted()
	{
		cmd_id = CmdId;
	}
	
	protected Boolean isTrusted(){
		return false;
	}

}
