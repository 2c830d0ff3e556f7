/*
 * Signs a byte array with SHA1withRSA using the private key stored under one alias in an already
 * loaded keystore, and looks the key up again on each call.
 */
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;

public class JsecSignature
{
	public final static String SIGN_ALG = "SHA1withRSA";

	private String alias;
	private char[] keypass;
	private KeyStore keystore = null;


	public JsecSignature(String alias, char[] keypass, KeyStore keystore) {

		this.alias = alias;
		this.keypass = keypass;
		this.keystore = keystore;
	}


	/* default digest algorithm:SHA1, signature algorithm:RSA)*/
	public byte[] GetSignature(byte[] data) throws KeyStoreException, InvalidKeyException, SignatureException, NoSuchAlgorithmException, UnrecoverableKeyException
	{
		Signature signer = Signature.getInstance(SIGN_ALG);

	    // A wrong key password makes getKey throw UnrecoverableKeyException, which passes to the
	    // caller.
	    signer.initSign((PrivateKey) keystore.getKey(alias, keypass));
	    signer.update(data);

	    return signer.sign();
	}

	
}
