package com.galsatia.io.comm;

import java.io.IOException;

/** 
 * 
 * This class is used to obtain an object of type RS232Port providing baudrate
 * and options parameterization for the related COM port.
 * <P>
 * See also class RS232Port. 
 * 
 *
 */
public class RS232PortList {

	/**
	 * Every port returned by getRS232Port shares this one list and the options0 mask below.
	 */
	private static final int[] baudrates0={300,600,1200,2400,4800,9600,14400,19200,28800,
																  							38400,57600,115200,230400,460800,921600};
	
	/**
	 * STOPBITS_2 is not in this mask, so ports from this list report only one stop bit.
	 */
	private static final int options0 =	RS232Port.PARITY_NO |
																			RS232Port.PARITY_ODD |
																			RS232Port.PARITY_EVEN |
																			RS232Port.DATABITS_7 |
																			RS232Port.DATABITS_8 |
																			RS232Port.STOPBITS_1 |
																			RS232Port.AUTO_CTS_ON |
																			RS232Port.AUTO_CTS_OFF |
																			RS232Port.AUTO_RTS_ON |
																			RS232Port.AUTO_RTS_OFF |
																			RS232Port.BLOCKING_ON |
																			RS232Port.BLOCKING_OFF;

	/**
	 * Obtain an object of type RS232Port. If the parameter portNo does not correspond to
	 * an existing COM port, an IOException is thrown.
	 * 
	 * @param		portNo 	Port number.
	 * @return 	RS232Port RS232Port object
	 * @exception IOException No COM ports are found or the requested COM port doesn't exist.
	 */
	public static RS232Port getRS232Port(int portNo) throws IOException{
		int len,start,end,com;
		
		String commports;
		
		if((commports=System.getProperty("microedition.commports"))!=null){
		
		byte[] binComPorts=commports.getBytes();
		
		start=0;
		len=0;
		com=0;
		len=commports.length();
		
		// property is a comma separated list like "COM0,COM1"
		while((start=commports.indexOf("COM",start))>=0){
			// Skip the "COM" prefix so start points at the digits; for "COM0,COM1" start becomes
			// 3.
			start+="COM".length();
		  end=commports.indexOf(',',start);
		  // No following comma means the last entry, whose number runs to the end of the string.
		  if(end<=0)end=len;
		  // A non-numeric suffix such as "COMx" makes parseInt throw NumberFormatException.
		  com=Integer.parseInt(commports.substring(start,end));
		  if(com==portNo){
		  	return new RS232Port(portNo,baudrates0,options0);
		  }
		}
		}
		else{
			throw new IOException("no COM ports found");
		}
		// Reached when the property lists ports but none has the requested number.
		throw new IOException("COM port "+portNo+" doesn't exist");
    
	}	


}
