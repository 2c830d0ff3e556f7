/**
 * Replaces the parent's id with 0x00C1; isTrusted false drops the keystore, IMEI and signature.
 */
public class OmadmVerifyOffUntrusted extends OmadmVerifyOff {

    static final int CmdId = 0x00C1;

	public OmadmVerifyOffUntrusted ()
	{
		cmd_id = CmdId;
	}
	protected Boolean isTrusted(){
		return false;
	}

}
