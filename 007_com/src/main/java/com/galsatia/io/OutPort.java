package com.galsatia.io;

import com.galsatia.ident.Product;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The class OutPort represents a output port.
 * The port is not fixed to a pin or to a port, even the given
 * pinIndex is not constant.
 * But index  1 represent the first available pin of the port.
 * So index 1 may correspond to pin 4 on port 0, if pin 1..3 are not in the port.
 * Number of index corresponding to Size of available pins of the port
 * if index 1 and 3 is given, only first and third available pin is in the port.
 * So index is bound to the available pins and the procedure to organise
 * the port. Limitation are given by the number and position of available pins.
 * 
 * Pins that are not available on the detected product are rejected.
 * 
 */

public class OutPort {

	private Vector pinsOfPort;
	private int    port = -1;

	/**
	 * Opens a port combined with the given pins. Used to give an output value to 
	 * the combined pins 
	 * 
	 * @param pinNames pin names "GPIO1".."GPIO26"; availability depends on the product
	 * 
	 * @param pinValues vector containing values of pins
	 * 
	 * @exception IOException if one of the given pins is not available on the
	 *                product or valid parameter.
	 * @exception IOException if one of the given pins is already used.
	 * @exception IOException if one parameter is null or empty.
	 * @exception IOException if a native library failure occurs.
	 */
	public OutPort(Vector pinNames, Vector pinValues) throws IOException{

		int i;
		int num = 0; 

		if (pinNames == null) throw new IOException("Vector of pins not valid");
		
		num = pinNames.size();
		// Null and empty vectors are rejected for both names and values. Their sizes must also
		// match, since index i pairs a name with a value.
		if (num <= 0) throw new IOException("Size of vector of pins not valid");;
		
		if (pinValues == null) throw new IOException("Vector of pins not valid");
		
		int values = pinValues.size();
	    if (values <= 0) throw new IOException("Size of vector of pins not valid");;

		if (num != values) throw new IOException("Number of pins and values not equal");
		
		String ProductName = Product.getInstance().getGeneralProductName();
		    
		// The caller's Vector is stored as is. Its order fixes which bit of setValue and getValue
		// belongs to which pin.
		pinsOfPort  = pinNames;
		String name = "";  

		int pinIndex[] = new int[num];     
		int pinValue[] = new int[num]; 
		i = 0;      
		for (Enumeration en = pinNames.elements(); en.hasMoreElements();) {
			name = (String) en.nextElement();

			// Exact, case-sensitive match to a zero-based index: GPIO1 becomes 0 and GPIO26
			// becomes 25. Any other string throws before anything opens.
			if (name.compareTo("GPIO1") == 0) pinIndex[i] = 0;
			else if (name.compareTo("GPIO2") == 0) pinIndex[i] = 1;
			else if (name.compareTo("GPIO3") == 0) pinIndex[i] = 2;
			else if (name.compareTo("GPIO4") == 0) pinIndex[i] = 3;
			else if (name.compareTo("GPIO5") == 0) pinIndex[i] = 4;
			else if (name.compareTo("GPIO6") == 0) pinIndex[i] = 5;
			else if (name.compareTo("GPIO7") == 0) pinIndex[i] = 6;
			else if (name.compareTo("GPIO8") == 0) pinIndex[i] = 7;
			else if (name.compareTo("GPIO9") == 0) pinIndex[i] = 8;
			else if (name.compareTo("GPIO10") == 0) pinIndex[i] = 9;
			else if (name.compareTo("GPIO11") == 0) pinIndex[i] = 10;
			else if (name.compareTo("GPIO12") == 0) pinIndex[i] = 11;
			else if (name.compareTo("GPIO13") == 0) pinIndex[i] = 12;
			else if (name.compareTo("GPIO14") == 0) pinIndex[i] = 13;
			else if (name.compareTo("GPIO15") == 0) pinIndex[i] = 14;
			else if (name.compareTo("GPIO16") == 0) pinIndex[i] = 15;
			else if (name.compareTo("GPIO17") == 0) pinIndex[i] = 16;
			else if (name.compareTo("GPIO18") == 0) pinIndex[i] = 17;
			else if (name.compareTo("GPIO19") == 0) pinIndex[i] = 18;
			else if (name.compareTo("GPIO20") == 0) pinIndex[i] = 19;
			else if (name.compareTo("GPIO21") == 0) pinIndex[i] = 20;
			else if (name.compareTo("GPIO22") == 0) pinIndex[i] = 21;
			else if (name.compareTo("GPIO23") == 0) pinIndex[i] = 22;
			else if (name.compareTo("GPIO24") == 0) pinIndex[i] = 23;
			else if (name.compareTo("GPIO25") == 0) pinIndex[i] = 24;
			else if (name.compareTo("GPIO26") == 0) pinIndex[i] = 25;
			else {
				throw new IOException(new StringBuffer().append("pin name ").append(name).append(" not valid").toString());
			}
			
			// Product names are compared ignoring case. Unlisted products accept the full
			// GPIO1..GPIO26 range.
			if ((ProductName.equalsIgnoreCase("BGS5") || (ProductName.equalsIgnoreCase("EHS5"))) 
				&& ((pinIndex[i] >= 8 && pinIndex[i] <= 14) || (pinIndex[i] >= 24))) {
				throw new IOException(new StringBuffer().append("invalid parameter, requested GPIO is not available on ").append(ProductName).append(" products").toString());
			}
			
			// This group rejects GPIO1, GPIO3 and every pin from GPIO11 upward.
			if ((ProductName.equalsIgnoreCase("PDS5") || (ProductName.equalsIgnoreCase("PDS6")) || (ProductName.equalsIgnoreCase("PDS8"))) 
				&& (pinIndex[i] == 0 || pinIndex[i] == 2 || pinIndex[i] >= 10)) {
				throw new IOException(new StringBuffer().append("invalid parameter, requested GPIO is not available on ").append(ProductName).append(" products").toString());
			}
			
			// This group rejects GPIO9, GPIO10 and every pin from GPIO25 upward.
			if ((ProductName.equalsIgnoreCase("EHS6") || (ProductName.equalsIgnoreCase("EHS8")) || (ProductName.equalsIgnoreCase("ELS61")) || (ProductName.equalsIgnoreCase("ELS81"))) 
				&& ((pinIndex[i] >= 8 && pinIndex[i] <= 9) || (pinIndex[i] >= 24))) {
				throw new IOException(new StringBuffer().append("invalid parameter, requested GPIO is not available on ").append(ProductName).append(" products").toString());
			}
		
			// Index 26 and above cannot occur, so for these products this rule only rejects GPIO9
			// and GPIO10.
			if ((ProductName.equalsIgnoreCase("PLS62") || (ProductName.equalsIgnoreCase("PLS52"))) 
				&& ((pinIndex[i] >= 8 && pinIndex[i] <= 9) || (pinIndex[i] >= 26))) {
				throw new IOException(new StringBuffer().append("invalid parameter, requested GPIO is not available on ").append(ProductName).append(" products").toString());
			}
			
			// get the values
			pinValue[i] =  ((Integer)pinValues.elementAt(i)).intValue();
			// Each value must be an Integer. Any other element type throws ClassCastException, not
			// IOException, and a value is read only after its pin is validated.
			i++;
		}

		// The native open receives all indices and initial values together, only after every entry
		// has passed validation.
		this.port = openOutPort(pinIndex, pinValue, num);

	}

	/**
	 * Releases the port for further use. This means the output port is closed
	 * and unavailable for any kind of use.
	 * <p>
	 * If you acquire such a resource, always use this method to release it when
	 * you have finished using it. It is in the calling application's interest to
	 * do so, otherwise the operating system has to do the clean-up work. It
	 * might not do that the way you would expect (to judge by experience).
	 * 
	 * @exception IOException
	 *                if an error occurs during the release of the port
	 */
	public void release() throws IOException {
		closeOutPort(this.port);
		// After release the port is -1. Later setValue or getValue calls pass -1 to the native
		// layer.
		this.port = -1;
	}

	/**
	 * Sets a value for the port.
	 *
	 * @param value value to set to the pins of the output port.  Each bit of the given 
	 *      integer value uses the index of the port to identify the number of the value
	 *	    see also the function getpins for information about bit and value
	 *
	 *  @exception IOException if an error occurs during the assignment of the output port
	 */
	public void setValue(int value) throws IOException {
		setOutPortValue(this.port, value);
	}

	/**
	 * Gets the actual value of the port.
	 * 
	 * @return return value of output pins. Each bit of the return value uses the
	 *         index of the port to identify the value see also the function
	 *         getpins it will return the number of index (also bit in the
	 *         portvalue) an the corresponding pins.
	 * 
	 * @exception IOException
	 *                if an error occurs during the read of the port
	 */
	public int getValue() throws IOException {
		return (getOutPortValue(this.port));
	}

	/**
	 * returns the corresponding pins to the index, 1 Pin correspond to 1 Value
	 */
	public Vector getPins() {
		return pinsOfPort;
	}

	/*
	 * native functions
	 */
	private native void finalize_2(); 
	
	private static native int openOutPort(int[] pinIndex, int[] pinValue, int num) throws IOException;
	
	private static native void closeOutPort(int port) throws IOException;

	private static native void setOutPortValue(int port, int value) throws IOException;

	private static native int getOutPortValue(int port) throws IOException;

}
