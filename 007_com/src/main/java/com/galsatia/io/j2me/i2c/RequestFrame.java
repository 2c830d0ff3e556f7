package com.galsatia.io.j2me.i2c;

import com.galsatia.debug.Debug;

import java.io.ByteArrayOutputStream;

/**
 * Used on handle on request frame
 * A Request frame contains all relevant information and terminal data to be send to a terminal device.
 * <ol> <li> Structure of a write request frame </li>
 * <ol> <li> start character, id character, i2c slave address + write command, data, stop character </li>
 * </ol>
 * <li> Structure of a read request frame </li>
 * <ol> <li> start character, id character, i2c slave address + read  commandd, amount of bytes to  read (lengthhigh-length byte pair), stopcharacter</li>
 * </ol>
 * </ol>
 *
 * @see ResponseFrame
 */
class RequestFrame {
	/**
	 * Holds every chunk passed to commit, so the frame is checked again as a whole each time.
	 */
	private ByteArrayOutputStream	cBAOS; 					//internal buffer for writing commands

	//filed accessability is just limited to package level
	public int nValidCode          = 0;// < request frame is valid or not,0 is valid frame, else the relevant
	//format error code -1 to -9
	public int nInvalidPos         = -1;// < if nValidCode !=0,this field records the first appeared failure relevant character pos
	public int nStartCharPos       = 0;
	public int nStopCharPos        = 0;
	/**
	 * Reset to '0' when the ID check fails.
	 */
	public byte cID                = '0';// < record ID between StartChar and the first HexData character
	public int nDeviceAddress      = 0;// < record the first HexData(1byte) without the read/write bit, which is related to i2c device addr
	/**
	 * Lowest bit of the first data byte: 0 means write, 1 means read.
	 */
	public int nRWOption           = 0;// < record I2C read/write option,0=write,1=read
	public byte[] cData            = null;// < record the data after the device address (if write) or the buffer for the data to read (if read)
	public int nDataLength         = 0;// < default value is zero,modified when validate is true.
	/**
	 * Holds the whole ASCII frame length, including the angle brackets and ID.
	 */
	public int nFrameLength        = 0;// < frame Length consists of StartChar+StopChar+ID+
	// DataLength + I2CFlag(read/write) + realDataLength.

	//constructor(default is valid)
	public RequestFrame() {
		cBAOS = new ByteArrayOutputStream();
		cBAOS.reset();
	}

	//recieve byte data, can be called several times for building a complete request

	public int commit(byte[] cCmdFrame, int nOffset, int nLength) {
		Debug.I2C("[RequestFrame:commit]enter, cCmdFrame.length = "+cCmdFrame.length+
				" ,nOffset = "+nOffset+" ,nLength = "+nLength);
		// Bytes add up across calls, so a partial frame shows as invalid until its closing '>'
		// comes in.
		cBAOS.write(cCmdFrame, nOffset, nLength);
		nValidCode = ValidFrameFormat();
		Debug.I2C("[RequestFrame:commit]leave, nValidCode = "+ nValidCode);
		return nValidCode;
	}

	//convert buffered bytes to a byte array
	public byte[] toByteArray() {
		return cBAOS.toByteArray();
	}

	//clear the buffered bytes
	public void reset() {
		cBAOS.reset();
	}

	//return RequestFrame byte[] length
	public int size() {
		return cBAOS.size();
	}

	//Check to see if FrameFormat is valid
	//-------------------------------
	// Format is: <IDHexData1HexData2HexData3HexData4Hex......>
	//1)<>-both must appear in the format string
	//2)Without <> the format is invalid
	//3)ID is one char, a digit or a-zA-Z
	//4)chars between ID and >, must be in pairs
	//5)HexData pairs must be hex digits
	//-------------------------------
	private int ValidFrameFormat() {
		int nTmpHexDataLength;
		byte[] cHexData = null;
		int nAscHexDataLength,i;
		byte cHigh,cLow;
		int r;
		// Each call starts from a clean result so an earlier error code does not remain.
		nValidCode = 0;
		nInvalidPos = -1; //means it is OK until this time

		int n;
		String sFrame = cBAOS.toString();
		char[] command = sFrame.toCharArray();

		cHexData = null;
		r = 0;

		n = command.length;
		nFrameLength = command.length;
		// An empty buffer makes command[0] throw; a single '<' or '>' and no other byte makes
		// command[1] throw.
		if (command[0] == '<' && command[n - 1] == '>') { // starting and ending char must be < or >
			nStartCharPos = 0;
			nStopCharPos = n-1;
			Debug.I2C("[RequestFrame:ValidFrameFormat]enter, nStartCharPos = "+nStartCharPos+",nStopCharPos = "+nStopCharPos);
			//check of ID character
			if((Character.isDigit(command[1])) ||
					("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(command[1])>-1)
			) {
				//ok now
				cID = (byte)command[1];
				Debug.I2C("[RequestFrame:ValidFrameFormat]cID = "+cID);
			}else {
				//fail
				nValidCode = -2;
				// Position 0 is reported although the bad ID sits at index 1.
				nInvalidPos = nStartCharPos; //+NID is at startpos+1
				cID = '0';
				Debug.I2C("[RequestFrame:ValidFrameFormat]ERROR,not valid on id character out of scope, nValidCode = "+nValidCode+" ,nInvalidPos = "+nInvalidPos);
				return(nValidCode);
			}


			//OK determine number of chars
			//first case, not eaven number of ASC chars

			if((n-3)%2!=0 || n==3) {
				nValidCode = -3;
				nInvalidPos = (n-3)/2+1;
				Debug.I2C("[RequestFrame:ValidFrameFormat]ERROR,not valid due to length of ascii frame, nValidCode = "+nValidCode+" ,nInvalidPos = "+nInvalidPos);
				return(nValidCode);
			}

			// Worked case: "<1A00102>" has n=9, giving (9-3)/2 = 3 data bytes.
			nTmpHexDataLength = (n-3) / 2;
			// Caps the decoded data at 2048 bytes, the same limit later applied to read lengths.
			if(nTmpHexDataLength>2048) {
				nValidCode = -4;
				nInvalidPos = nTmpHexDataLength;
				Debug.I2C("[RequestFrame:ValidFrameFormat]ERROR,not valid due to length of ascii frame, nValidCode = "+nValidCode+" ,nInvalidPos = "+nInvalidPos);
				return(nValidCode);
			}

			//reset cHexData
			cHexData = null;
			cHexData = new byte[nTmpHexDataLength];

			int k = 0;
			String sTemp;
			Debug.I2C("[RequestFrame:ValidFrameFormat]nHexDataLength = " + nTmpHexDataLength);
			// Steps over two chars per byte up to but not including '>'.
			for(i=2;i<n-1;) {

				cHigh = (byte)command[i];
				cLow =  (byte)command[i+1];

				if(!(Character.isDigit((char)cHigh)) && !(("ABCDEFabcdef").indexOf((char)cHigh) > -1) ||
						!(Character.isDigit((char)cLow)) && !(("ABCDEFabcdef").indexOf((char)cLow) > -1)
				)
				{
					//fail
					nValidCode = -5;
					// Reports the byte index of the bad pair, because i starts at 2 and moves by
					// 2.
					nInvalidPos = i/2;
					nAscHexDataLength = 0;
					cHexData = null;
					Debug.I2C("[RequestFrame:ValidFrameFormat]ascii data character out of scope, nValidCode = "+nValidCode+" ,nInvalidPos = "+nInvalidPos);
					return(nValidCode);
				}
				sTemp = sFrame.substring(i,i+2);

				// Two hex digits are always in 0..255, and the byte cast keeps the bit pattern, so
				// 0xFF is stored as -1.
				r=Integer.parseInt(sTemp,16);
				cHexData[k] = (byte)r;
				r = (int)Protocol.getUn(cHexData,k,1);
				// Adds the leading zero that toHexString leaves out, so 0x05 is printed as "0x05"
				// and not "0x5".
				if(cHexData[k]<0x10 && cHexData[k]>=0)
				{
					Debug.I2C("[RequestFrame:ValidFrameFormat]cHexData["+k+"]= "+"0x0"+Integer.toHexString(r));
				}
				else
				{
					Debug.I2C("[RequestFrame:ValidFrameFormat]cHexData["+k+"]= "+("0x")+Integer.toHexString(r));
				}
				k++;
				i+=2;
			}

			//RW Option
			nDeviceAddress = (int)Protocol.getUn(cHexData,0,1);
			// For first byte 0xA1: RW bit 1 (read), device address 0xA1 >> 1 = 0x50.
			nRWOption = nDeviceAddress & 1;
			nDeviceAddress >>= 1;
			Debug.I2C("[RequestFrame:ValidFrameFormat]nRWOption = " + nRWOption);
			Debug.I2C("[RequestFrame:ValidFrameFormat]nDeviceAddress = " + nDeviceAddress);

			if (nRWOption == 0) {
				nDataLength = nTmpHexDataLength - 1;
				cData = new byte[nDataLength];
				// For a write, everything after the address byte is the payload; the address byte
				// alone gives an empty payload.
				System.arraycopy(cHexData, 1, cData, 0, nDataLength);
				Debug.I2C("[RequestFrame:ValidFrameFormat]write operation, nDataLength = " + nDataLength);
			} else if (nRWOption == 1) {
				//read command,only two bytes(one word)

				if(nTmpHexDataLength-1!=2) {
					nValidCode = -6;
					nInvalidPos = 1;
					nAscHexDataLength = 0;
					cHexData = null;
					Debug.I2C("[RequestFrame:ValidFrameFormat]invalid read word's character amounts, nValidCode = "+nValidCode+" ,nInvalidPos = "+nInvalidPos);
					return(nValidCode);
				}

				//request data length valid check
				nDataLength = (int)Protocol.getUn(cHexData,1,2);
				Debug.I2C("[RequestFrame:ValidFrameFormat] nDataLength = " + nDataLength);

				if(nDataLength==0) {
					nValidCode = -7;
					nInvalidPos = 2;
					nAscHexDataLength = 0;
					cHexData = null;
					Debug.I2C("[RequestFrame:ValidFrameFormat]invalid read data length(zero value), nValidCode = "+nValidCode+" ,nInvalidPos = "+nInvalidPos);
					return(nValidCode);
				}

				if(nDataLength> 2048) {
					Debug.I2C("[RequestFrame:ValidFrameFormat]invalid read data length(exceed value>"+2048+"), nValidCode = "+nValidCode+" ,nInvalidPos = "+nInvalidPos);
					nValidCode = -8;
					nInvalidPos = nDataLength;
					return(nValidCode);
				}

				cData = new byte[nDataLength];
				for (int j = 0; j < cData.length; j++) {
					// Fills the read buffer with 0xFF before the bus read puts data into it.
					cData[j] = (byte) (0xFF); //default set to 0xFF
				}
				Debug.I2C("[RequestFrame:ValidFrameFormat]read operation, nDataLength "+nDataLength);
			} else {
				nValidCode = -9;
				nInvalidPos = 0;
				Debug.I2C("[RequestFrame:ValidFrameFormat]ERROR,invalid nRWOption = " + nRWOption + " ,nValidCode = " +
						nValidCode + " ,nInvalidPos = " + nInvalidPos);
				return (nValidCode);
			}

			cHexData = null;
		}else{
			//<> must both exist
			nValidCode = -1;
			nInvalidPos = nStartCharPos;
			Debug.I2C("[RequestFrame:ValidFrameFormat]ERROR,not valid due to not < or >, nValidCode = "+nValidCode+" ,nInvalidPos = "+nInvalidPos);
			return(nValidCode);
		}
		Debug.I2C("[RequestFrame:ValidFrameFormat]leave.");
		return(nValidCode);

	}
}
