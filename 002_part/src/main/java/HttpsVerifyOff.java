/**
 * Command id 3 carries a single switch parameter set to false; it is signed when isTrusted()
 * returns true and printed as hex.
 */
public class HttpsVerifyOff extends Jsec{
	static final int CmdId = 0x00000003;
	
	public HttpsVerifyOff(){cmd_id = CmdId;}
		
	public void processCmdLineParam(CmdLine cmdline) throws Exception{
		addParam(new JsecParamSwitch(false));
		if (isTrusted()) MakeSignature();
	}

	/// Output printer
	protected OutputPrinter getOutputPrinter() {return outputHex;}
}
