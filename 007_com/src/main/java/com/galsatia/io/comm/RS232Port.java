package com.galsatia.io.comm;

/** 
 * Class which represents a physical RS232 port.
 */
public class RS232Port extends CommPort {

	
	/**
	 * Each option is a separate bit so that several can be ORed into one options mask.
	 */
	public static final int PARITY_NO 		=0x00000001;
	public static final int PARITY_ODD 		=0x00000002;
	public static final int PARITY_EVEN 	=0x00000004;
	
	public static final int DATABITS_7 		=0x00000080;
	public static final int DATABITS_8 		=0x00000100;
	
	/**
	 * There is no 0x400 constant, so STOPBITS_2 skips one bit after STOPBITS_1.
	 */
	public static final int STOPBITS_1 		=0x00000200;
	public static final int STOPBITS_2 		=0x00000800;
	
	public static final int AUTO_CTS_ON 	=0x00001000;
	public static final int AUTO_CTS_OFF	=0x00002000;

	public static final int AUTO_RTS_ON 	=0x00004000;
	public static final int AUTO_RTS_OFF 	=0x00008000;
	
	public static final int BLOCKING_ON 	=0x00010000;
	public static final int BLOCKING_OFF 	=0x00020000;
	
	/**
	 * Fixed at construction; the class has no setters for address or options.
	 */
	private int 	portAddress;	
	private int 	options;

	/**
	 * Constructor.
	 * 
	 * @param portAddress Port address.
	 * @param baudrateList List containing all baudrates supported by the port.
	 * @param options Options supported by the port.
	 *
	 */
	public RS232Port(int portAddress, int[] baudrateList, int options) {
		super(baudrateList);

	    this.portAddress=portAddress;
	    this.options=options;
	}
	  
	
	/**
	 * Returns the port address
	 * 
	 * @return 		int port address
	 */
	
	public int getPortAddress(){
		return portAddress;
	}

	  
	/**
	 * Inquiry for the supported baudrates.
	 * 
	 * @return 	int[] Returns baudrate list
	 */
	public int[] getBaudratesSupported(){
		// Returns the array held by CommPort itself, so callers share it with the port.
		return baudrates;
	}


	/**
	 * Inquiry for the supported options.
	 * 
	 * @return 	int options supported
	 */
	public int getOptionsSupported(){
		// Bit mask of the constants above; test an option with (options & PARITY_ODD) != 0.
		return options;
	}

}
