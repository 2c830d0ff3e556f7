/**
 * Command 0x000C carrying an on switch; the signature is added only when isTrusted returns true,
 * and it selects outputHex.
 */
public class OmadmVerifyOn extends Jsec
{
    static final int CmdId = 0x000C;

	public OmadmVerifyOn()
	{
		cmd_id = CmdId;
	}
	
	public void processCmdLineParam(CmdLine cl) throws Exception
	{
		addParam(new JsecParamSwitch(true));
		if ( isTrusted() )
			MakeSignature();
	}
	
	protected OutputPrinter getOutputPrinter()
	{
		return outputHex;
	}

}
