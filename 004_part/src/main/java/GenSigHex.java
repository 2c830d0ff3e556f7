/*
 * Command-line tool that loads a key store, signs the encoded certificate stored under one alias
 * with that alias's private key using SHA1withRSA, prints the signature as an uppercase hex string
 * and writes it to a file. main parses flag/value pairs into static fields and calls openKeystore,
 * which fills the shared keystore handle. main then reads priv and cert from that store, and sign
 * reads those two fields, so this order must be kept. Failures print a message and end the process
 * with status -1, while help ends it with 0.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;

public class GenSigHex {

   // --------------------------------------
   //            usage and help
   // --------------------------------------

   private static String USAGE =

      "\n" +
      "gensighex arguments:\n" +
      "    \n" +
      "Information for usage\n" +
      "    -help\n" +
      "    \n" +
      "Generate the signature\n" +
      "    [in :] -alias <key alias> -storepass <password> -keystore <keystore> -keypass <password>\n" +
      "    [out:] -sigfile <*.sig file with hex signature>\n" +
      "\n"
   ;

   /**
    * Prints the error to stderr first and then the usage text to stdout, so the reason appears
    * above the help.
    */
   private static void usageError( String error ) { System.err.println( "\n" + error ); usage( -1 ); }

   /**
    * Never returns because System.exit ends the JVM, so a caller's remaining checks run only when
    * no usage call was made.
    */
   private static void usage( int code ) {
      System.out.println( USAGE );
      System.exit( code );
   }

   private static void help() { usage( 0 ); }

   // ----------------------------------------------------------------
   //                  utils for handling a key store
   // ----------------------------------------------------------------

   private static String keystorename = null;     // key store file name
   private static char[]     storepass = null;    // password for loading the key store
   private static String           alias  = null; // the key alias
   private static char[]        keypass = null;   // password to find the private key in the store
   private static KeyStore     keystore = null;   // handle to the loaded store
  
   /**
    * Values handed from main to sign and the output step. cert holds the certificate's encoded
    * bytes and is the data that gets signed.
    */
   private static       String              sigfilename = null;
   private static       PrivateKey          priv        = null;
   private static       byte[]              signature   = null;
   private static       byte[]              cert        = null;
  
   /**
    * Uses the platform default key store type. Any failure during creation or load is replaced by
    * a generic message without the original exception attached, so openKeystore can only report
    * that text.
    */
   public static synchronized void loadKeyStore( InputStream  stream
                                               , char[]       password ) throws KeyStoreException
                                                                              , IOException
                                                                              , NoSuchAlgorithmException
                                                                              , Exception {
      try {               
         keystore = KeyStore.getInstance(KeyStore.getDefaultType());
         keystore.load(stream, password);
      } catch( Exception e ) {
         throw new Exception( "loadKeyStore failed" );
      }
   }

   private static void openKeystore() throws Exception {

      if( alias == null) usageError( " requires -alias" );

      // Falls back to .keystore in the user's home directory when no name was set.
      if( keystorename == null ) {
        String home = System.getProperty("user.home");
        keystorename = home + File.separator + ".keystore";
      }

      FileInputStream stream;
      try {
        File ksfile = new File( keystorename );
        // An existing zero-length file is rejected with its own message before any load is tried.
        // This exception is not a FileNotFoundException, so it passes straight out to main.
        if( ksfile.exists() && ksfile.length() == 0 )
           throw new Exception( "Keystore exists, but is empty: " + keystorename );
        stream = new FileInputStream( ksfile );
      } catch( FileNotFoundException e ) {
        throw new Exception( "Keystore does not exist: " + keystorename );
      }

      try {
        loadKeyStore(stream, storepass);
      } catch( Exception e ) {
        throw new Exception( "Keystore could not be loaded: " + e.toString() );
      } finally {
        try {
           stream.close();
        } catch (IOException e) {
        }
      }
  }

   /**
    * Needs priv and cert already filled by main. Each failing step exits the process instead of
    * returning, so any value that comes back is the result of sig.sign().
    */
   private static byte[] sign() {  
   
      Signature sig    = null;
      byte[]    buffer = null;
      
      try {
         sig = Signature.getInstance("SHA1withRSA");
      } catch( NoSuchAlgorithmException e ) { 
         System.err.println( "Failed to set signature algorithm: " + e.toString() );
         System.exit(-1);
      }

      try {
         sig.initSign(priv);
      } catch( InvalidKeyException e ) {
         System.err.println( "Failed to init signature with private key: " + e.toString() );
         System.exit(-1);
      }

      try {
         sig.update(cert);
         buffer = sig.sign();
      } catch( SignatureException e ) { 
         System.err.println( "Failed to sign: " + e.toString() );
         System.exit(-1);
      }

      return buffer;
   }

   /**
    * Each byte becomes exactly two uppercase digits because %X on a negative byte adds 256. For
    * example, bytes {-1, 10} give "FF0A". A null input returns null.
    */
   private static String bytes2hexStr( byte[] buffer ) {
      
      if( buffer==null ) return null;

      StringBuilder result = new StringBuilder();

      for( byte b : buffer ) {
         result.append( String.format( "%02X", b ) );
      }

      return result.toString();
   }

   public static void main( String[] args ) {

      // -------------------------------
      //   Handle/read all arguments
      // -------------------------------

      if( args.length == 0 ) help();

      // -h or -help is recognised only as the first argument.
      if( ( args.length > 0 )
      &&  ( args[0].equalsIgnoreCase( "-h" ) 
      ||  ( args[0].equalsIgnoreCase( "-help" ) )
      ) ) help();

      boolean error = false;
      // Reads arguments as flag/value pairs, and ++i consumes the value so the next pass lands on
      // the following flag. The loop stops when fewer than two tokens remain.
      for( int i=0; i+1<args.length; i++ ) {
         if( args[i].equals( "-keystore" ) ) { 
             keystorename =  args[++i]; 
             error = keystorename.length() == 0; 
          } else if( args[i].equals( "-storepass" ) ) { 
             storepass = args[++i].toCharArray(); 
             error = storepass.length == 0; 
          } else if( args[i].equals( "-keypass" ) ) { 
             keypass = args[++i].toCharArray(); 
             error = keypass.length == 0; 
          } else if( args[i].equals( "-alias" ) ) { 
             alias =  args[++i]; 
             error = alias.length() == 0;
          } else if( args[i].equals( "-sigfile" ) ) {
             sigfilename = args[++i];
             error = sigfilename.length() == 0;
          } else {
             usageError( "Illegal parameter" );
          }
      }
      if( error ) usageError( "Illegal parameter or parameter is missing" );

      // All five options are required. A flag that never appeared leaves its field null.
      if( keystorename == null
      ||  storepass == null
      ||  keypass == null
      ||  alias == null
      ||  sigfilename == null
      ) usageError( "Illegal parameter or parameter is missing" );

      if( keystorename.length() == 0
      ||  alias.length() == 0
      ||  sigfilename.length() == 0
      ) usageError( "Illegal parameter or parameter is missing" );

      // -------------------------------
      //   Open and read keystore 
      // -------------------------------

      try {
         openKeystore();
      } catch( Exception e ) { System.err.println( "\n" + e.getMessage() + "\n" ); System.exit(-1); }
      
      try { 
         // Throws UnrecoverableKeyException when keypass does not match, and that is reported
         // through the generic handler.
         priv = (PrivateKey) keystore.getKey( alias, keypass ); 
      } catch( Exception e ) { System.err.println( "\n" + e.getMessage() + "\n" ); System.exit(-1); }

      try {
         // The signature covers the DER encoding of the certificate held under the same alias as
         // the key.
         cert = keystore.getCertificate(alias).getEncoded();
      } catch( CertificateEncodingException e ) { System.err.println( "\n" + e.getMessage() + "\n" ); System.exit(-1);
      } catch( KeyStoreException            e ) { System.err.println( "\n" + e.getMessage() + "\n" ); System.exit(-1);
      }

      // -------------------------------
      //   Sign the encoded certificate
      // -------------------------------

      signature = sign();
      if( signature == null ) { System.err.println( "\nFailed to make a valid signature" ); System.exit(-1); }

      byte[] header=null;

      // -------------------------------
      //    save *.sig file 
      // -------------------------------

      String hexSig = bytes2hexStr( signature );

      if( hexSig == null ) { System.err.println( "\nFailed to make a valid signature" ); System.exit(-1); }

      // The hex string goes to stdout under a fixed label so it can be copied without opening the
      // file.
      System.out.println( "\nOMADM: signature_hex_string=" );
      System.out.println( hexSig + "\n" );

      // FileOutputStream creates the file or truncates an existing one. It throws
      // FileNotFoundException when the path cannot be opened for writing.
      try { FileOutputStream out = new FileOutputStream(sigfilename);
         // Only the hex digits are written, with no trailing newline. They use the default
         // charset, which is byte-identical to ASCII for these characters on ASCII-compatible
         // platforms.
         out.write(hexSig.getBytes());
         out.close();
     } catch( FileNotFoundException e ) {
         System.err.println( "\ncan not create file: " + sigfilename + "\n" );
         System.exit(-1);
     } catch( Exception e ) {
         System.err.println( "\n" + e.getMessage() + "\n" );
         System.exit(-1);
     }

     System.out.println( "\nSignature saved in (" + sigfilename + ")\n" );

   }
}
