/**
 * Command-line entry point: it builds a CmdLine from the arguments, has JsecFactory create and
 * fill the command named by -cmd, and writes the bytes from PrintCmd to standard output. Any
 * exception prints its message to standard error, then the usage text, and exits with -1.
 */
public class jseccmd
{
   /**
    * Each -cmd value is the name of a class that the factory loads by reflection.
    */
   private static String USAGE = "\n"
   + "jseccmd arguments:\n"
   + "-help\n"
   + "-cmd <command id> [-filename <filename>] [-keyfilename <filename>] -imei <IMEI of module> -alias <key alias>\n"
    + "                  -keypass <key password> -keystore <keystore> -storepass <store password>\n"
   + "\n"
   + "command id: SetCustomerKeystore, DelCustomerKeystore,\n"
   + "            SetManufacturerKeystore, DelManufacturerKeystore\n"
   + "            HttpsVerifyOn, HttpsVerifyOff,\n"
   + "            HttpsVerifyOnUntrusted, HttpsVerifyOffUntrusted,\n"
   + "            ObexActivationOn, ObexActivationOff\n"
   + "            AddHttpsCertificate, DelHttpsCertificate, DelAllHttpsCertificates\n"
   + "            AddHttpsCertificateUntrusted, DelHttpsCertificateUntrusted, DelAllHttpsCertificatesUntrusted\n"
   + "            AddHttpsClientCertificate, DelHttpsClientCertificate\n"
   + "            AddHttpsClientCertificateUntrusted, DelHttpsClientCertificateUntrusted\n"
   + "            OmadmVerifyOn, OmadmVerifyOff,\n"
   + "            OmadmVerifyOnUntrusted, OmadmVerifyOffUntrusted,\n"
   + "            OmadmCmdVerifyOn, OmadmCmdVerifyOff,\n"
   + "            OmadmCmdVerifyOnUntrusted, OmadmCmdVerifyOffUntrusted,\n"
   + "            AddOmadmCertificate, DelOmadmCertificate,\n"
   + "            AddOmadmCertificateUntrusted, DelOmadmCertificateUntrusted,\n"
   + "            AddOmadmCmdCertificate, DelOmadmCmdCertificate,\n"
   + "            AddOmadmCmdCertificateUntrusted, DelOmadmCmdCertificateUntrusted\n";

          
   private static void usageError (String msg) 
   {
      System.err.println("\n" + msg);
      usage(-1);
   }
    
   /**
    * Prints the usage text to standard output, then ends the JVM with the given code, so nothing
    * after the call runs.
    */
   private static void usage (int kode) 
   {
      System.out.println(USAGE);
      System.exit(kode);
   }

   private static void help () 
   {
      // Exits with code 0, unlike the -1 used by usageError.
      usage(0);
   }
          
   /*******************************************************************************************************************/

   public static void main (String[] args) 
   {
      try
      {
		 Jsec jsec  = JsecFactory.getInstance().getJsec(new CmdLine(args));
		 // Writes the bytes as they are, with no character encoding applied.
		 System.out.write(jsec.PrintCmd());
      }
      catch (Exception e) { usageError(e.getMessage()); }
   }
}
