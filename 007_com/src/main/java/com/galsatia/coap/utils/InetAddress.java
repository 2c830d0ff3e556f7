/*
 * Holds an IPv4 address as dotted text plus its four parsed octets, together with a port, and
 * encodes them as six bytes. setIP validates and parses the text, parseAddress builds an instance
 * from a host:port string with an optional scheme prefix, and toByteArray emits the octets and
 * then the port big-endian. Equality and hashing use only the text and the port.
 */
package com.galsatia.coap.utils;

import com.galsatia.coap.debug.Debug;

final public class InetAddress {
	
	private String IP_ = null;
	private byte[] IP_byteArray = null;
	
	public String getIP() {
		return IP_;
	}
	
	public void setIP(String IP) {
		
		if (IP == null || IP.equals("")) {
			throw new IllegalArgumentException("IP is null or empty");
		}
		
		String[] IPtokens = StringUtils.split(IP, ".");
		if (IPtokens == null || IPtokens.length != 4) {
			throw new IllegalArgumentException("IP format is wrong " + IP);
		}
		
		// The array is set up before parsing and reset to null on failure, while IP_ is only
		// assigned once all four octets pass.
		IP_byteArray = new byte[4];
		try {
			int tempInt = Integer.parseInt(IPtokens[0]);
			if (tempInt < 0 || tempInt > 255) {
				// Range errors are raised as NumberFormatException so that the one catch turns
				// both them and parse errors into IllegalArgumentException.
				throw new NumberFormatException("IP format is wrong " + IP);
			}
			IP_byteArray[0] = (byte) tempInt;
			tempInt = Integer.parseInt(IPtokens[1]);
			if (tempInt < 0 || tempInt > 255) {
				throw new NumberFormatException("IP format is wrong " + IP);
			}
			IP_byteArray[1] = (byte) tempInt;
			tempInt = Integer.parseInt(IPtokens[2]);
			if (tempInt < 0 || tempInt > 255) {
				throw new NumberFormatException("IP format is wrong " + IP);
			}
			IP_byteArray[2] = (byte) tempInt;
			tempInt = Integer.parseInt(IPtokens[3]);
			if (tempInt < 0 || tempInt > 255) {
				throw new NumberFormatException("IP format is wrong " + IP);
			}
			IP_byteArray[3] = (byte) tempInt;
			
		} catch(NumberFormatException e) {
			IP_byteArray = null;
			throw new IllegalArgumentException("IP format is wrong " + IP + ", " + e.getMessage());
		}
		IP_ = IP;
	}
	
	public byte[] getIP_byteArray() {
		return IP_byteArray;
	}
	
	public void setIP_byteArray(byte[] IP_byteArray) {
		if (IP_byteArray == null || IP_byteArray.length != 4) {
			throw new IllegalArgumentException("IP is null or wrong length (" + ((IP_byteArray != null) ? ("" + IP_byteArray.length) : ("null:" + 0)) + ")");
		}
		this.IP_byteArray = IP_byteArray;
	}
	
	private int port_ = 0;
	public int getPort() {
		return port_;
	}
	
	public void setPort(int port) {
		if (port < 0 || port > 65535) {
			throw new IllegalArgumentException("port out of range (0-65535)");
		}
		port_ = port;
	}
	
	public InetAddress(String IP, int port) {
		setIP(IP);
		setPort(port);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(IP_);
		sb.append(":");
		sb.append(port_);
		return sb.toString();
	}
	
	public byte[] toByteArray() {
		Debug.assertTrue(IP_byteArray != null && IP_byteArray.length == 4);
		byte[] ret = new byte[6];
		ret[0] = IP_byteArray[0];
		ret[1] = IP_byteArray[1];
		ret[2] = IP_byteArray[2];
		ret[3] = IP_byteArray[3];
		ret[4] = (byte)((port_ >> 8) & 0xFF);
		ret[5] = (byte)((port_ >> 0) & 0xFF);
		return ret;
	}
	
	/* given address format: coap://127.0.0.1:5683
	 * the protocol prefix is optional
	 */
	public static InetAddress	parseAddress(String address) {
		if (address == null || address.equals("")) {
			throw new IllegalArgumentException("address is null or empty");
		}
		
		String ip = null;
		int port = 0;
		
		int colonPos = -1;
		String tempString = address;
		
		int idx = tempString.indexOf("://");
		if (idx != -1) { // strip protocol prefix
			tempString = tempString.substring(idx + "://".length());
		}
		
		// portNum
		colonPos = tempString.indexOf(":");
		if (colonPos == -1) {
			throw new IllegalArgumentException("no \':\' inside code \"" + tempString + "\"!");
		}
		
		// Text before the first colon is the host and the rest is the port; range and format
		// checks happen in the constructor through setIP and setPort.
		ip = tempString.substring(0, colonPos);
		
		try{
			port = Integer.parseInt(tempString.substring(colonPos + 1));
		} catch(NumberFormatException e) {
			throw new IllegalArgumentException("non-numeric character found in port of address \"" + tempString + "\", message: " + e.getMessage() + "!");
		}
		
		return new InetAddress(ip, port);
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == null) return false;
		if (IP_ == null) return false;
		final InetAddress other = (InetAddress) object;
		
		// Addresses match on the exact text passed to setIP, not on the parsed bytes.
		return IP_.equals(other.IP_) && port_ == other.port_;
	}
	
	@Override
	public int hashCode() {
		return (IP_ == null ? 0 : IP_.hashCode()) * 31 + port_;
	}
}
