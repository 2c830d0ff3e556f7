//Support for binary command output
public class BinOutputPrinter extends OutputPrinter{
	/**
	 * Returns the same buffer unchanged as binary output.
	 */
	byte[] Print(byte[] buf){return buf;}	    
}
