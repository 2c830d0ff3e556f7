/*
 * Builds command id 10 from two files: the file named by -filename is read fully and added as a
 * file parameter, then the one named by -keyfilename is read and added as a key-file parameter,
 * then the customer-domain switch derived from -domain. The signature is added only when
 * isTrusted() returns true, and output goes through the binary printer.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AddHttpsClientCertificate extends Jsec{
	static final int CmdId = 10; //0x0000000A
  public AddHttpsClientCertificate() {
      cmd_id = CmdId;
  }
	
	public void processCmdLineParam(CmdLine cmdline) throws Exception{
		FileInputStream    _fr = null;

		String filename;		
		if((filename = cmdline.getParam(cmdline.OPT_FILENAME)) == null) throw new Exception("<filename> parameter is missing");

		try{_fr=new FileInputStream(filename);}
		catch (FileNotFoundException fnfe) {throw new  Exception("file does not exist: " + filename);}

		
		int ch;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while( ( ch = _fr.read( ) ) != -1 )baos.write(ch);	
		addParam(new JsecParamFile(baos.toByteArray()));

		
		String keyfilename;
		// The certificate bytes are already added before this check, so a missing -keyfilename
		// stops the build with one parameter in place.
		if((keyfilename = cmdline.getParam(cmdline.OPT_KEYFILENAME)) == null) throw new Exception("<keyfilename> parameter is missing");

		try{_fr=new FileInputStream(keyfilename);}
		catch (FileNotFoundException fnfe) {throw new  Exception("file does not exist: " + keyfilename);}
				
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		while( ( ch = _fr.read( ) ) != -1 )baos1.write(ch);	
		addParam(new JsecParamKeyFile(baos1.toByteArray()));
		
		// -domain may be absent, in which case null is passed to isCustomerDomain.
		Boolean isCustDomain = isCustomerDomain(cmdline.getParam(cmdline.OPT_DOMAIN));
		addParam(new JsecParamDomainCustomerSwitch(isCustDomain));
		
		if (isTrusted()) MakeSignature();
	}

	/// Output printer
	protected OutputPrinter getOutputPrinter() {return outputBin;}
}
