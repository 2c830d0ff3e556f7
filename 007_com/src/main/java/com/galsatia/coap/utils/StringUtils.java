/*
 * Static text helpers: converting byte arrays to and from hexadecimal, splitting on a delimiter
 * string, starting a StringBuffer from one value, and picking one line out of text with CR, LF or
 * CRLF line ends. The parsing helpers return null rather than throwing on empty or malformed
 * input, so callers must check for null. main prints sample line extractions, with and without
 * empty lines counted.
 */
package com.galsatia.coap.utils;

import com.galsatia.coap.debug.Debug;

import java.util.Vector;

final public class StringUtils {

	private StringUtils() {
	}
	
	public static String toHexString(byte[] data) {
		return toHexString(data, data.length, null, " ");		
	}
	
	public static String toHexString(byte[] data, int length) {
		return toHexString(data, length, null, " ");			
	}
	
	public static String toHexString(byte[] data, String blockHeading, String blockTrailing) {
		return toHexString(data, data.length, blockHeading, blockTrailing);
	}
	
	/**
	 * Returns null for null or empty data or a zero length; length is capped at data.length.
	 * blockHeading goes before every byte and blockTrailing after every byte but the last, so
	 * {0x0A, 0xFF} with "0x" and ", " gives "0x0A, 0xFF".
	 */
	public static String toHexString(byte[] data, int length, String blockHeading, String blockTrailing) {
		if (data == null || data.length == 0) {
			return null;
		}
		
		if (length == 0) {
			return null;
		}
		
		int loopTime = length;
		if (data.length < loopTime) loopTime = data.length;
		
		StringBuffer sb = new StringBuffer();
		
		if (blockHeading != null) {
			sb.append(blockHeading);
		}
		
		for (int i = 0; i < loopTime; ++i) {
			byte word = data[i];
			char nhc = '0';
			char nlc = '0';
			// Masking with 0x0F drops the sign bits that the shift brings in for negative bytes;
			// 0xFF shifts to -1 and masks to 15, printed as 'F'.
			byte nourish = (byte)((word >> 4) & 0x0F); 
			if (nourish >= 0 && nourish <= 9) {
				nhc = (char)((byte)'0' + nourish);
			} else {
				nhc = (char)((byte)'A' + (nourish - 10));
			}

			nourish = (byte)((word >> 0) & 0x0F); 
			if (nourish >= 0 && nourish <= 9) {
				nlc = (char)((byte)'0' + nourish);
			} else {
				nlc = (char)((byte)'A' + (nourish - 10));
			}
			
			sb.append(nhc);
			sb.append(nlc);
			if (i < loopTime - 1) {
				if (blockTrailing != null) {
					sb.append(blockTrailing);
				}
				if (blockHeading != null) {
					sb.append(blockHeading);
				}
			}
			
		}
		
		return sb.toString();
	}

	/**
	 * Each two characters make one byte, high nibble first, in either letter case; "0aFF" gives
	 * {0x0A, 0xFF}. Null, empty or odd-length input, or any non-hex character, yields null.
	 */
	public static byte[] toHexArray(String line) {
		if (line == null || line.equals("")) {
			return null;
		}
		
		if (line.length() % 2 != 0) { 
			return null; // pairs of nibbles
		}
		
		byte[] ret = new byte[line.length()/2];
		byte f_nourish = 0;
		byte l_nourish = 0;
		int idx = 0;
		
		for (int i = 0; i < line.length() && idx < ret.length; i = i + 2, ++idx) {
			ret[idx] = 0;
			char fc = line.charAt(i+0);
			char lc = line.charAt(i+1);
			
			// process first nourish
			if (fc >= '0' && fc <= '9') {
				f_nourish = (byte)(((byte)fc - (byte)'0') & 0x0F);
				// The compound shift keeps the byte type, so 0xF becomes 0xF0 as a negative byte,
				// which the mask leaves intact before it is OR-ed in.
				f_nourish <<= 4;
				f_nourish &= 0xF0;
				ret[idx] |= f_nourish; 
			} else if (fc >= 'A' && fc <= 'F') {
				f_nourish = (byte)(((byte)fc - (byte)'A' + 10) & 0x0F);
				f_nourish <<= 4;
				f_nourish &= 0xF0;
				ret[idx] |= f_nourish;
			} else if (fc >= 'a' && fc <= 'f') {
				f_nourish = (byte)(((byte)fc - (byte)'a' + 10) & 0x0F);
				f_nourish <<= 4;
				f_nourish &= 0xF0;
				ret[idx] |= f_nourish;				
			} else {
				return null;
			}
			
			// process last nourish
			if (lc >= '0' && lc <= '9') {
				l_nourish = (byte)(((byte)lc - (byte)'0') & 0x0F);
				ret[idx] |= l_nourish; 
			} else if (lc >= 'A' && lc <= 'F') {
				l_nourish = (byte)(((byte)lc - (byte)'A' + 10) & 0x0F);
				ret[idx] |= l_nourish;
			} else if (lc >= 'a' && lc <= 'f') {
				l_nourish = (byte)(((byte)lc - (byte)'a' + 10) & 0x0F);
				ret[idx] |= l_nourish;
			} else {
				return null;
			}
		}

		return ret;
	}
	
	public static String[] split(String line, String delim) {
		return split(line, delim, true);
	}
	
	public static String[] split(String line, String delim, boolean omitEmptyTokens) {
		return split(line, delim, omitEmptyTokens, 0);
	}
	
	/**
	 * A maxTokenNum of 0 means no limit. Otherwise it limits how many delimiters are consumed,
	 * counting those around omitted empty tokens, and text after the last consumed delimiter is
	 * dropped: "a.b.c" with limit 1 gives ["a"]. Returns null for a null or empty line or delim,
	 * or when no token is kept.
	 */
	public static String[] split(String line, String delim, boolean omitEmptyTokens, int maxTokenNum) {
		if (line == null || line.equals("")) {
			return null;
		}
		
		if (delim == null || delim.equals("")) {
			return null;
		}
		
		String tempLine = line;
		int idx;
		Vector tempVector = null;
		int loopTime = 0;
		while ( (maxTokenNum == 0)  ||
			    (maxTokenNum != 0 && loopTime < maxTokenNum) ) {
			idx = tempLine.indexOf(delim);
			if (idx != -1) { // have delim
				String tok = tempLine.substring(0, idx);
				Debug.assertTrue(tok != null);
				// With omitEmptyTokens, adjacent or leading delimiters add nothing: "1..2" gives
				// ["1", "2"], and otherwise ["1", "", "2"].
				if (omitEmptyTokens == true && tok.equals("")) {	
					// un-process the empty token
				} else {
					if (tempVector == null) tempVector = new Vector();
					tempVector.addElement(tok);
				}
				tempLine = tempLine.substring(idx + delim.length());
				++loopTime;
			} else {
				// A trailing delimiter leaves an empty remainder, which is kept only when empty
				// tokens are not omitted, so "a." then gives ["a", ""].
				if (omitEmptyTokens == true && tempLine.equals("")) {	
					// un-process the empty token
				} else {
					if (tempVector == null) tempVector = new Vector();
					tempVector.addElement(tempLine);
				}
				break;
			}
		}
		
		if (tempVector == null) {
			return null; // no token collected
		}
		
		String[] retStrArray = new String[tempVector.size()];
		tempVector.copyInto(retStrArray);
		return retStrArray;
	}	

	/**
	 * Each overload starts a new StringBuffer so the caller can chain more appends onto it.
	 */
	public static StringBuffer append(String line) {
		return new StringBuffer().append(line);
	}

	public static StringBuffer append(int i) {
		return new StringBuffer().append(i);
	}

	public static StringBuffer append(long l) {
		return new StringBuffer().append(l);
	}

	public static StringBuffer append(float f) {
		return new StringBuffer().append(f);
	}

	public static StringBuffer append(double d) {
		return new StringBuffer().append(d);
	}

	public static StringBuffer append(boolean b) {
		return new StringBuffer().append(b);
	}

	public static StringBuffer append(char c) {
		return new StringBuffer().append(c);
	}

	public static StringBuffer append(char[] c) {
		return new StringBuffer().append(c);
	}

	public static StringBuffer append(char[] c, int offset, int len) {
		return new StringBuffer().append(c, offset, len);
	}

	public static StringBuffer append(Object obj) {
		return new StringBuffer().append(obj);
	}

	/* parameter: lineNum starts from 1.
	 * return: null if there is no specific line.
	 *         CRLF is eaten by this function.
	 */
	public static String extractFromLine(String content, int lineNum, boolean omitEmptyLine) {
		Debug.assertTrue(content != null && !content.equals(""));
		int atLineNum = 0;
		String tmpContent = content;
		int nextLineFirstCharPos = -1;
		int posOfCR = -1;
		int posOfLF = -1;
		String line = null;
		// The loop stops once the content is used up, so a lineNum past the last line, or one of 0
		// or less, returns null.
		while(atLineNum < lineNum && !tmpContent.equals("")) {
			line = null;
			posOfCR = tmpContent.indexOf((char) 0x0D); // 0x0D means the char
														// CR i.e. \r
			posOfLF = tmpContent.indexOf((char) 0x0A); // 0x0A means the char
														// LF i.e. \n
			if (posOfCR != -1) {
				nextLineFirstCharPos = posOfCR;
			} else {
				nextLineFirstCharPos = -1;
			}

			if (posOfLF != -1) {
				if (posOfCR == -1 || posOfLF < posOfCR) {
					nextLineFirstCharPos = posOfLF;
				}
			}

			// The earliest CR or LF ends the current line; the loop below then eats at most one CR
			// and one LF, so CR LF, LF CR, a lone CR and a lone LF each end one line, while CR CR
			// ends two lines, the second of them empty.
			if (nextLineFirstCharPos != -1) {
				line = tmpContent.substring(0, nextLineFirstCharPos);
				
				byte[] meetFlag = new byte[2];
				meetFlag[0] = 0; // \r
				meetFlag[1] = 0; // \n
				
				// eat at most one \r and one \n, in any order
				int i = nextLineFirstCharPos;
				while (i < tmpContent.length()) {
					if (tmpContent.charAt(i) == '\r' && meetFlag[0] != 0x0D) {
						meetFlag[0] = 0x0D;
						++i;
					} else if (tmpContent.charAt(i) == '\n' && meetFlag[1] != 0x0A) {
						meetFlag[1] = 0x0A;
						++i;
					} else {
						break;
					}
				}
				tmpContent = tmpContent.substring(i); // drop the CRLF character
			} else {
				if (atLineNum == (lineNum - 1)) {
					line = tmpContent; // this is the last line
				} else {
					return null;
				}
			}
			if (omitEmptyLine == true && (line == null || line.equals(""))) {
				// skip empty line
				--atLineNum; // such line doesn't participate line counting
			} else {
				if (atLineNum == (lineNum - 1)) {
					return line;
				}
			}
			
			++atLineNum;			
		}
		return null;
	}

	public static void main(String[] args) {
		String content = "ati\r\nAcme\r\nELS61-E\r\nREVISION 01.020\r\n\rOK\r\n";
		String line = StringUtils.extractFromLine(content, 0, true);
		System.out.println(line);

		line = StringUtils.extractFromLine(content, 1, true);
		System.out.println(line);

		line = StringUtils.extractFromLine(content, 2, true);
		System.out.println(line);

		line = StringUtils.extractFromLine(content, 3, true);
		System.out.println(line);
		line = StringUtils.extractFromLine(content, 4, true);
		System.out.println(line);
		line = StringUtils.extractFromLine(content, 5, true);
		System.out.println(line);
		line = StringUtils.extractFromLine(content, 6, true);
		System.out.println(line);
		line = StringUtils.extractFromLine(content, 7, true);
		System.out.println(line);

		line = StringUtils.extractFromLine(content, 0, false);
		System.out.println(line);

		line = StringUtils.extractFromLine(content, 1, false);
		System.out.println(line);

		line = StringUtils.extractFromLine(content, 2, false);
		System.out.println(line);

		line = StringUtils.extractFromLine(content, 3, false);
		System.out.println(line);
		line = StringUtils.extractFromLine(content, 4, false);
		System.out.println(line);
		line = StringUtils.extractFromLine(content, 5, false);
		System.out.println(line);
		line = StringUtils.extractFromLine(content, 6, false);
		System.out.println(line);
		line = StringUtils.extractFromLine(content, 7, false);
		System.out.println(line);
	}

}
