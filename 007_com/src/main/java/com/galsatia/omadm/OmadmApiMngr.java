package com.galsatia.omadm;

import com.galsatia.ident.Product;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * OMA DM API manager
 */
public class OmadmApiMngr {
	/** Product Instance */
	Product m_PM = Product.getInstance();
	
	/**
	 * Perform an action or read an OMA-DM setting
	 * @param aType action type
	 * @param aSettingIdx setting index 
	 * @param aSettingProf setting profile 
	 * @returns result code
	 */
	public int OmadmActionSet(int aType, int aSettingIdx, int aSettingProf) throws IOException{
		// Each public operation checks isEnabled first, so a product without OMA DM gets an
		// IOException naming the product and native code is never reached.
		if (isEnabled()) {
			return setOmadmAction(aType, aSettingIdx, aSettingProf);
		}
		throw new IOException(m_PM.getProductName()+" is not supported");
	}
	
	/**
	 * Prepare config session by setting paramaters
	 * @param nodeName setting name ("./DMAcc/LockPwd") 
	 * @param nodeVal corresponding setting value
	 * @param nodeValSet value to be set in specified setting node: 
	 *        1/0 default value for the specified setting /  set bVal_Set
	 * @returns result code 
	 */
	public int OmadmNodeConfig(String nodeName, String nodeVal, int nodeValSet)
	throws IOException{
		if (isEnabled()) {
			try {
				// Lengths are taken from String.length() for US-ASCII bytes, which is one byte per
				// character. A null nodeName or nodeVal throws a NullPointerException here.
				return setOmadmNode(nodeName.getBytes("US-ASCII"), nodeName.length(), 
						nodeVal.getBytes("US-ASCII"), nodeVal.length(), nodeValSet);
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support US-ASCII, so this branch is not expected in
				// practice; it turns the checked exception into an unchecked one.
				throw new RuntimeException("encoding \"US-ASCII\" is not supported");
			}
		}
		throw new IOException(m_PM.getProductName()+" is not supported");
	}
	
	/**
	 * Reads currently saved OMA-DM setting values
	 * @param nodeName setting name ("./DMAcc/LockPwd") 
	 * @param nodeValSet value to be set in specified setting node: 
	 *        1/0 default value for the specified setting /  set bVal_Set
	 * @returns string result 
	 */
	public String OmadmNodeValGet(String nodeName, int nodeValSet)
	throws IOException{
		if (isEnabled()) {
			try {
				// The node name is passed the same way as in OmadmNodeConfig: ASCII bytes plus the
				// character count as the length.
				return getOmadmNodeVal(nodeName.getBytes("US-ASCII"), nodeName.length(), nodeValSet);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("encoding \"US-ASCII\" is not supported");
			}
		}
		throw new IOException(m_PM.getProductName()+" is not supported");
	}
	
	/**
	 * Reset currently configured OMA-DM clients to the factory settings
	 */
	public int OmadmClientReset()
	throws IOException{
		if (isEnabled()) {
			// Resets the OMA-DM clients to factory settings, and only when OMA DM is enabled.
			return resetOmadmCli();
		}
		throw new IOException(m_PM.getProductName()+" is not supported");
	}
	
	/**
	 * Perform main account switch
	 */
	public int OmadmAccSwitch(int iAccNum)
	throws IOException{
		if (isEnabled() ) {
			return switchOmadmAcc(iAccNum);
		}
		throw new IOException(m_PM.getProductName()+" is not supported");
	}
	
	/**
	* Check whether OMA DM is enabled
	* @return true if OMA DM is enabled
	*/
	public static boolean isEnabled() {
		// Any exception from the native query, including IOException, is read as disabled, so this
		// method never throws.
		boolean isEnabled = false;
		try {
			isEnabled = isOmadmEnabled();
		} catch (Exception e) {
			isEnabled = false;
		}
		return isEnabled;
	}
	
	// -----------------------------------
	// ---- native methods
	// -----------------------------------
	private static native int 		setOmadmAction(int aType, int aSettingIdx, int aSettingProf)
	throws IOException;
	
	private static native int 		setOmadmNode(byte[] nodeName, int len, 
			byte[] nodeVal, int lenVal, int nodeValSet)
	throws IOException;
	
	private static native String 	getOmadmNodeVal(byte[] nodeName, int len, int nodeValSet)
	throws IOException;
	
	private static native int 		resetOmadmCli()
	throws IOException;
	
	private static native int 		switchOmadmAcc(int iAccNum)
	throws IOException;
	
	public static native int		getCurrentOmadmAcc()
	throws IOException;
	
	/** 
 	* Check whether OMA DM is enabled
 	*/
	public static native boolean isOmadmEnabled() throws IOException;
	
}
