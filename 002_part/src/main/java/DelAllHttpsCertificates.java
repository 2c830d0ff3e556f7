/**
 * Command id 9 carries no parameters; it is signed only when isTrusted() returns true and is
 * printed as hex.
 */
public class DelAllHttpsCertificates extends Jsec{
	static final int CmdId = 9; //0x00000009        
	
	public DelAllHttpsCertificates(){cmd_id = CmdId;}
		
	public void processCmdLineParam(CmdLine cmdline) throws Exception{
		if (isTrusted()) MakeSignature();
	}
	
	/// Output printer
	protected OutputPrinter getOutputPrinter() {return outputHex;}
}
