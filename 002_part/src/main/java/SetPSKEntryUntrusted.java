/**
 * PSK command 0x3100 with no IMEI and no signature, since isTrusted is false.
 */
public class SetPSKEntryUntrusted extends SetPSKEntry
{
	static final int CmdId = 0x3100;

	public SetPSKEntryUntrusted()
	{
		cmd_id = CmdId;
	}
	
	protected Boolean isTrusted(){
		return false;
	}

}
