/**
 * Command id 2 has no parameters and calls MakeSignature without checking isTrusted(); PrintCmd
 * renders its bytes as hex.
 */
public class DelManufacturerKeystore extends Jsec{
	static final int CmdId = 2; //0x00000002        
	
	public DelManufacturerKeystore(){cmd_id = CmdId;}
		
	public void processCmdLineParam(CmdLine cmdline) throws Exception{
		MakeSignature();
	}
	
	/// Output printer
  protected OutputPrinter getOutputPrinter() {return  outputHex;}
}
