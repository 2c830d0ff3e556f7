/**
 * Command 0x000D carrying an off switch; the signature is added only when isTrusted returns true,
 * and it selects outputHex.
 */
public class OmadmCmdVerifyOff extends Jsec {

    static final int CmdId = 0x000D;

	public OmadmCmdVerifyOff ()
	{
		cmd_id = CmdId;
	}
	
	public void processCmdLineParam(CmdLine cl) throws Exception 
	{
		addParam(new JsecParamSwitch(false));
		if ( isTrusted() )
			MakeSignature();
	}

	protected OutputPrinter getOutputPrinter()
	{
		return outputHex;
	}


}
