/**
 * Command 0x0004 carrying an off switch; it keeps the base isTrusted, so it is always signed, and
 * it selects outputHex.
 */
public class ObexActivationOff extends Jsec
{
	static final int CmdId = 0x0004;

	public ObexActivationOff()
	{
		cmd_id = CmdId;
	}
	
	public void processCmdLineParam(CmdLine cl) throws Exception 
	{
		addParam(new JsecParamSwitch(false));		
		MakeSignature();
	}
	
	protected OutputPrinter getOutputPrinter()
	{
		return outputHex;
	}
	
}
