/*
 * Builds command id 7 from the -filename option: the whole file is read into memory, then the name
 * after the path is added, then the file bytes, and a signature follows only when isTrusted()
 * returns true. getOutputPrinter picks the binary printer, so PrintCmd returns the serialized
 * bytes unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AddHttpsCertificate extends Jsec{
	static final int CmdId = 7; //0x00000007        
        
	public AddHttpsCertificate(){cmd_id=CmdId;}
		
	public void processCmdLineParam(CmdLine cmdline) throws Exception{
		FileInputStream    _fr = null;
		
		String filename;
		if((filename = cmdline.getParam(cmdline.OPT_FILENAME)) == null) throw new Exception("<filename> parameter is missing");

		try{_fr=new FileInputStream(filename);}
		catch (FileNotFoundException fnfe) {throw new  Exception("file does not exist: " + filename);}
				
		int ch;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while( ( ch = _fr.read( ) ) != -1 )baos.write(ch);
		
		//get only filename without any path
		int pos;
		// A path is required: a bare name such as "a.pem" has no separator and is rejected, while
		// "dir/a.pem" gives pos 3 and the stored name "a.pem".
		if ((pos = filename.lastIndexOf('\\')) == -1){ //no windows notation to separate dir
			if ((pos = filename.lastIndexOf('/')) == -1 ) //no unix notation as well
				throw new Exception("wrong filename: " +  filename); 
		}
		if (pos == filename.length()-1) throw new Exception("wrong filename: "+ filename ); //nothing after '\'
		
		//keep only filename after '/' and '\'
		while (filename.indexOf('/',pos+1) != -1) pos = filename.indexOf('/',pos+1); 
		addParam(new JsecParamFileName(filename.substring(pos+1)));
		
		addParam(new JsecParamFile(baos.toByteArray()));
		if (isTrusted()) MakeSignature();
	}

	
	/// Output printer
	protected OutputPrinter getOutputPrinter() {return outputBin;}
}
