/**
 * Command id 15 passes the -filename value through as given as its single file-name parameter,
 * signs only when isTrusted() returns true, and prints the result as hex.
 */
public class DelOmadmCertificate extends Jsec{
	static final int CmdId = 15; //0x0000000F
	
	public DelOmadmCertificate(){cmd_id=CmdId;}
		
	public void processCmdLineParam(CmdLine cmdline) throws Exception{		
		String alias;
		if((alias = cmdline.getParam(cmdline.OPT_FILENAME)) == null) throw new Exception("<filename> parameter is missing");

		addParam(new JsecParamFileName(alias));
		if (isTrusted()) MakeSignature();
	}
	
	/// Output printer
	protected OutputPrinter getOutputPrinter() {return outputHex;}           
}
