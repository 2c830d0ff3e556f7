/**
 * Replaces the parent's id with 0x00D1; isTrusted false drops the keystore, IMEI and signature.
 */
public class OmadmCmdVerifyOffUntrusted extends OmadmVerifyOff {

    static final int CmdId = 0x00D1;

	public OmadmCmdVerifyOffUntrusted ()
	{
		cmd_id = CmdId;
	}
	
	protected Boolean isTrusted(){
		return false;
	}

}
