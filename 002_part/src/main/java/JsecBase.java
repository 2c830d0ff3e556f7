/*
 * Builds one signed command. processCommonCmdLineParam reads the IMEI, keystore path, store
 * password, key alias and key password, puts an IMEI parameter into Param_Array and loads the
 * keystore. A subclass then adds its own parameters and calls MakeSignature, which signs the
 * header and parameters with the aliased key and appends the signature as the last parameter.
 * toByteArray writes the result as little-endian 16-bit header fields followed by each parameter's
 * bytes. When isTrusted returns false none of this setup runs and the keystore stays null, so
 * MakeSignature must be skipped.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

public class JsecBase
{
   /**
    * Written into every header as two bytes, low byte first; subclass constructors set it.
    */
   protected int                cmd_id;                                 //Command Identification
   /**
    * Holds JsecParam objects; insertion order is the order in which they are signed and
    * serialized.
    */
   protected ArrayList          Param_Array = new ArrayList();       //Parameter Array

   // parameters from the command line
   
   private String keystorename = null;
   private char[] storepass = null;
   private String alias = null;
   private char[] keypass = null;
   private KeyStore keystore = null;
   private String strIMEI;

   private static final String FLAG_GEMALTO = "manufacture";
   private static final String FLAG_CUSTOMER = "customer";
   
   protected Boolean isTrusted(){
	   return true;
   }
   
   JsecBase()
   {
   }
   public void processCommonCmdLineParam(CmdLine cl) throws Exception {				

		if ( isTrusted()){
	   
			// Each required option is checked in turn, and the first missing one aborts with its
			// own message before the keystore is touched.
			if ((strIMEI = cl.getParam("-imei")) == null ) {
				throw new Exception ("<imei> parameter is missing");	
			}

			if ((keystorename = cl.getParam("-keystore")) == null ) {
				throw new Exception ("<keystore> parameter is missing");		
			}

			String strStorepass;
			if ((strStorepass = cl.getParam("-storepass")) == null) {
				throw new Exception ("<storepass> parameter is missing");		
			}
			storepass = strStorepass.toCharArray();

			if ((alias = cl.getParam("-alias")) == null) {
				throw new Exception ("<alias> parameter is missing");		
			}

			String strKeypass;
			if ((strKeypass = cl.getParam("-keypass")) == null) {
				throw new Exception ("<keypass> parameter is missing");		
			}
			keypass = strKeypass.toCharArray();
		
			// Added before any subclass parameter, so when JsecFactory drives the calls the IMEI
			// comes first.
			addParam(new JsecParamImei(strIMEI));
			
			
			openKeystore();
		}
   }
   
   /********************************************************************************************************************/
   //Insert Parameter into parameter array
   /********************************************************************************************************************/

   protected void addParam(JsecParam Param)                                           
   {
      Param_Array.add(Param);
   }
   
      
   /********************************************************************************************************************/
   // Open and load keystore
   /********************************************************************************************************************/
   private void openKeystore() throws Exception
   {
	   InputStream is;
	   
		try {
			File f = new File(keystorename);
			
			// An existing zero-length file is rejected with its own message; that exception is not
			// a FileNotFoundException, so it passes the catch below unchanged.
			if (f.exists()){ // If the keystore already exist
				if (f.length() == 0 ) { // the keystore is empty
					throw (new Exception("Keystore exists, but is empty: " + keystorename));
				}
			}
				
			is = new FileInputStream(f);			
		}
		catch (FileNotFoundException e) {
			throw new Exception ("Keystore does not exist: " + keystorename);
		}

		try {
			// Load failures, such as a wrong store password, are rewrapped, and the stream is
			// closed in finally with close errors ignored.
			loadKeyStore (is, storepass);
		}
		catch (Exception e) {
			throw new Exception ("Keystore could not be loaded: " + e.toString());
		} finally {
			try { is.close(); }
			catch (IOException ioe) {}
		}
   }
   
    /********************************************************************************************************************/
    // Load key store
    /********************************************************************************************************************/
    private void loadKeyStore (InputStream is, char[] kspass)
            throws KeyStoreException, IOException, NoSuchAlgorithmException,
            CertificateException, Exception {

        try {
            // The keystore type is the JVM default, so the file must be in that format; every
            // failure here surfaces only as loadKeyStore failed.
            keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(is, kspass);

        } catch (Exception e) {
            throw new Exception("loadKeyStore failed"); 
        }
    }
 
    /********************************************************************************************************************/
    // Generate JSEC Format                
	/********************************************************************************************************************/
 
    protected void MakeSignature() throws Exception
    {
		// The signed data is the cmd id, then the parameter count, then each parameter's bytes,
		// without the leading total length.
		ByteArrayOutputStream tmp_baos = new ByteArrayOutputStream();
		JsecParamSignature Param_Signature;
		//Prepare data for creating SHA-1 Signature
		
		tmp_baos.write((byte)cmd_id);
		tmp_baos.write((byte)(cmd_id >> 8) );
		// The count is size()+1 to cover the signature appended below, so it matches the count
		// toByteArray writes; an IMEI plus one switch gives 3.
		tmp_baos.write((byte)(Param_Array.size() + 1));
		tmp_baos.write((byte)((Param_Array.size() + 1) >> 8));
	
		for(int s = 0; s < Param_Array.size(); s++)
		{
			tmp_baos.write(((JsecParam)Param_Array.get(s)).toByteArray());	
		}

		JsecSignature js = new JsecSignature(alias, keypass, keystore);
		Param_Signature = new JsecParamSignature(js.GetSignature(tmp_baos.toByteArray()));
		// As the last parameter, the signature is not part of the data it signs.
		Param_Array.add(Param_Signature);  
	}

   
    /********************************************************************************************************************/
    private int total_length()
    {
       int intCmdLength = 0;

       // Six header bytes: two for the length itself, two for cmd_id and two for the count; one
       // 5-byte switch parameter gives a total of 11.
       intCmdLength +=2;
       intCmdLength +=2;
       intCmdLength +=2;

       for (int s = 0; s < Param_Array.size(); s++)
       {
          intCmdLength += ((JsecParam)Param_Array.get(s)).length();
       }

       return intCmdLength;
    }
	/********************************************************************************************************************/

	protected byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Only the low 16 bits of the length, id and count are written, low byte first; 11 becomes
		// 0x0B 0x00.
		baos.write((byte)total_length());
		baos.write((byte)(total_length() >> 8));
		baos.write((byte)cmd_id);
		baos.write((byte)(cmd_id >> 8));
		baos.write((byte)Param_Array.size());
		baos.write((byte)(Param_Array.size() >> 8));

		try
		{
			for(int s = 0; s < Param_Array.size(); s++)
			{
				baos.write(((JsecParam)Param_Array.get(s)).toByteArray());	
			}
		} catch (IOException e) { System.out.println(e.getMessage()); System.exit(-1); }

		return baos.toByteArray();
	}
    
  
	/**
	 * Maps -domain: absent gives true, manufacture gives false and customer gives true, compared
	 * case-insensitively; any other text throws.
	 */
	protected Boolean isCustomerDomain(String domain) throws Exception {
		Boolean IsCustomer = true;
		
		if ( domain == null ){
			IsCustomer = true;
		}
		else if ( FLAG_GEMALTO.equalsIgnoreCase(domain))  {
			IsCustomer = false;
		}
		else if ( FLAG_CUSTOMER.equalsIgnoreCase(domain)) {
			IsCustomer = true;		
		}
		else {
			throw new Exception("\"" + domain + "\"" + " is a wrong parameter");
		}
			
		return IsCustomer;
	}




    
}
