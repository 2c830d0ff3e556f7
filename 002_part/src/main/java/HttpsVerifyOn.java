/**
 * Shares id 3 with HttpsVerifyOff; only the switch parameter, here true, tells the two apart.
 */
public class HttpsVerifyOn extends Jsec{
	static final int CmdId = 0x00000003;
	
	public HttpsVerifyOn(){cmd_id = CmdId;}
		
	public void processCmdLineParam(CmdLine cmdline) throws Exception{
		addParam(new JsecParamSwitch(true));
		if (isTrusted()) MakeSignature();
	}
	
	/// Output printer
  protected OutputPrinter getOutputPrinter() {return outputHex;}
}
