/*
 * Command 0x0001 that copies the whole file named by -filename into a file parameter, signs the
 * command and selects outputBin; a missing option or an unopenable file aborts first.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SetManufacturerKeystore extends Jsec
{
         
	static final int CmdId = 0x0001;
         
	public SetManufacturerKeystore()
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

		// Reads one byte per call until read returns -1, so an empty file gives an empty
		// parameter.
		while ((i = is.read()) != -1)
			baos.write(i);

		addParam(new JsecParamFile(baos.toByteArray()));
		MakeSignature();
	}
	
	protected OutputPrinter getOutputPrinter()
	{
		return outputBin;
	}
}
