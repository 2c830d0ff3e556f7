/**
 * Command id 6 takes no options and calls MakeSignature without checking isTrusted(); PrintCmd
 * prints it as hex.
 */
public class DelCustomerKeystore extends Jsec{
	static final int CmdId = 6; //0x00000006        
	
	public DelCustomerKeystore(){cmd_id = CmdId;}
		
	public void processCmdLineParam(CmdLine cmdline) throws Exception{
		MakeSignature();
	}
	
	
	/// Output printer
	protected OutputPrinter getOutputPrinter() {return outputHex;}
}
