package com.galsatia.io.j2me.i2c;

import com.galsatia.debug.Debug;

import java.io.ByteArrayOutputStream;

//this class was used on handle on response frame
class ResponseFrame {
	//internal buffer for response data handling
	private ByteArrayOutputStream cBAOS;
	public static final int TRANSMISSION_OK = 0;
	public static final int TRANSMISSION_ERROR = 1;
	public static final int TRANSMISSION_PROTOCOL_ERROR = 2;
	public boolean bIsWriteResponse = true;
	/**
	 * A response is wrapped in braces; the status character comes after the device address byte.
	 */
	private byte cStartChar = '{';
	private byte cStopChar = '}';
	private byte cTransOK = '+';
	private byte cTransError = '-';
	private byte cProtocolError = '!';

	//constructor
	public ResponseFrame() {
		cBAOS = new ByteArrayOutputStream();
		cBAOS.reset();
	}

	//recieve byte data, can be called several times for building a complete response
	public void commit(byte[] cCmds, int nOffset, int nLength) {
		cBAOS.write(cCmds, nOffset, nLength);
	}

	/**
	 * nValue is the byte count for an OK read and the error code for the two error cases.
	 */
	public void compact(byte cDevAddr, byte[] cData, int nValue, int nSelect) {
		byte[] cRes = null;
		String strData;
		cBAOS.write(cStartChar);
		cBAOS.write(cDevAddr);
		switch(nSelect){
		case TRANSMISSION_OK:
			cBAOS.write(cTransOK); //add '+'
			// Non-short-circuit & evaluates both sides; data is added only for read responses with
			// a positive count.
			if(!bIsWriteResponse & nValue>0){ //means read operation
				strData = Protocol.bytesToHex(cData, 0, nValue);
				Debug.I2C("[ResponseFrame:isValidFrameFormat]strData = "+strData);
				cRes = strData.getBytes();
				// Two hex chars per byte, so nValue bytes give 2*nValue chars to write.
				cBAOS.write(cRes,0,nValue+nValue);
			}
			break;
		case TRANSMISSION_ERROR:
			// Error codes are written as positive values, so -5 and 5 both appear as the hex of 5.
			cRes = Protocol.shortToBytes((nValue<0)?-1*nValue:nValue);
			strData = Protocol.bytesToHex(cRes);
			cRes = strData.getBytes();
			cBAOS.write(cTransError); //add '-'
			cBAOS.write(cRes,0,cRes.length);
			break;
		case TRANSMISSION_PROTOCOL_ERROR:
			cRes = Protocol.shortToBytes((nValue<0)?-1*nValue:nValue);
			strData = Protocol.bytesToHex(cRes);
			cRes = strData.getBytes();
			cBAOS.write(cProtocolError); //add '!'
			cBAOS.write(cRes,0,cRes.length);
			break;
			// An unknown nSelect gives a frame with only the braces and the address byte.
			default:
				break;
		}
		cBAOS.write(cStopChar);
		Debug.I2C("[ResponseFrame:isValidFrameFormat]cBAOS = "+ new String(cBAOS.toByteArray()));
	}

	public byte[] toByteArray() { //convert buffered bytes to a byte array
		return cBAOS.toByteArray();
	}

	public void reset() { //clear the buffered bytes
		cBAOS.reset();
	}

	public int size() { //return ResponseFrame byte[] length
		return cBAOS.size();
	}
}
