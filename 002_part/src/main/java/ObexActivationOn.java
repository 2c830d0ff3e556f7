/**
 * Command 0x0004 carrying an on switch; it keeps the base isTrusted, so it is always signed, and
 * it selects outputHex.
 */
public class ObexActivationOn extends Jsec
{
	static final int CmdId = 0x0004;

	public ObexActivationOn()
	{
		cmd_id = CmdId;
	}
	
	public void processCmdLineParam(CmdLine cl) throws Exception 
	{
		addParam(new JsecParamSwitch(true));		
		MakeSignature();
	}
	
	protected OutputPrinter getOutputPrinter()
	{
		return outputHex;
	}
	
}
