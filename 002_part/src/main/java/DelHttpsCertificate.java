/**
 * Command id 8 adds the -filename value as given as its only parameter, without the path stripping
 * the add commands do; it signs when isTrusted() returns true and prints as hex.
 */
public class DelHttpsCertificate extends Jsec{
	static final int CmdId = 8; //0x00000008
	public DelHttpsCertificate(){cmd_id = CmdId;}
	
	public void processCmdLineParam(CmdLine cmdline) throws Exception{
		String alias;
		if((alias = cmdline.getParam(cmdline.OPT_FILENAME)) == null) throw new Exception("<filename> parameter is missing");

		addParam(new JsecParamFileName(alias));
		if (isTrusted()) MakeSignature();
	}
	
	/// Output printer
	protected OutputPrinter getOutputPrinter() {return outputHex;}
}
