/*
 * Sets and reads a serial port's character framing for an int com number. Each public method
 * passes its arguments straight to a static native method and returns that int result unchanged.
 */
package com.galsatia.serial;

import java.io.IOException;

public class SerialSettings {

	public SerialSettings() throws IOException{
	}	
	
	/**
	 * Format and parity codes reach native code as given, with no range check in Java.
	 */
	public int	 	SetCharacterFraming (int com,int format, int parity) throws IOException {
		return setCharacterFramingMode(com,format,parity);
	}	

	public int	 	GetCharacterFramingFormat (int com) throws IOException {
		return getCharacterFramingFormat(com);
	}	

	public int	 	GetCharacterFramingParity (int com) throws IOException {
		return getCharacterFramingParity(com);
	}	

	private static native int setCharacterFramingMode(int com, int format,int parity) throws IOException;	
	private static native int getCharacterFramingFormat(int com) throws IOException;	
	private static native int getCharacterFramingParity(int com) throws IOException;	
	
}
