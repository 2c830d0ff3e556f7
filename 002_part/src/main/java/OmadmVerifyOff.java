/**
 * Command 0x000C carrying an off switch; the signature is added only when isTrusted returns true,
 * and it selects outputHex.
 */
public class OmadmVerifyOff extends Jsec {

    static final int CmdId = 0x000C;

	public OmadmVerifyOff ()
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
