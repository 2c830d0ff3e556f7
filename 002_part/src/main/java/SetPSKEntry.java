/*
 * Command 0x0300 that reads a PSK file, rejects high-bit or space bytes, then adds it as a file
 * parameter followed by a domain switch from -domain; it is signed only when trusted.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SetPSKEntry extends Jsec
{
	static final int CmdId = 0x0300;

	public SetPSKEntry()
	{
		cmd_id = CmdId;
	}
	
	public void processCmdLineParam(CmdLine cl) throws Exception 
	{
		String filename = null;
		FileInputStream is = null;
        if ((filename = cl.getParam("-filename")) == null) {
			throw new Exception ("<filename> parameter is missing");
		}

		try
		{
			is = new FileInputStream(filename);
		}
		catch (FileNotFoundException e) { throw new Exception("file does not exist: " + filename);}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int i;

		while ((i = is.read()) != -1)
        		// check if 8th-bit is set
        		if ( (byte)(i & (byte)0x80) == (byte)0x80) {
        			throw new Exception( filename + " contains illegal charactors.");
        		} else if (i == ' ') { // Check if there is any space charactor in PSK entry
        			throw new Exception( filename + " contains space charactors");
        		} else
	        		baos.write(i);
		
		// Checked only after the whole file has passed, so a bad -domain fails late.
		Boolean cs = isCustomerDomain(cl.getParam("-domain"));
		addParam(new JsecParamFile(baos.toByteArray()));
		addParam(new JsecParamDomainCustomerSwitch(cs));
		if ( isTrusted() )
			MakeSignature();
	}
	
	protected OutputPrinter getOutputPrinter()
	{
		return outputBin;
	}
}
