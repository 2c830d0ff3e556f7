package com.galsatia.jrc;

import com.galsatia.io.ATStringConverter;

import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;

/**
 * Provides functionality for parsing a character buffer containing the at-command line
 * and stores the results in an at-command object.
 *
 */
class JRC_Parser {
	
	public JRC_Parser(){
		m_log = JRC_Log.getLogger("core.parser");
	}

	/**
	 * The buffer is modified in place. Trailing zero bytes become spaces so they parse as
	 * whitespace, and a leading "AT" or "at" is skipped. For example, "AT+X" followed by two zero
	 * bytes leaves the offset at 2 and the buffer as "AT+X" plus two spaces.
	 */
	void init(byte[] cmdLine) {
		m_cmdLine = cmdLine;
		m_cmdLineOffset = 0;

		//replace trailing null chars by spaces
		int cmdLineLenght = m_cmdLine.length;
		while(cmdLineLenght > 0 && m_cmdLine[cmdLineLenght - 1] == 0) {			
			m_cmdLine[cmdLineLenght - 1] = (byte)0x20;
			cmdLineLenght--;
		}

		if ( m_cmdLine.length>=2 && 
				( m_cmdLine[0]=='a' || m_cmdLine[0]=='A' ) && 
				( m_cmdLine[1]=='t' || m_cmdLine[1]=='T' )) {
			m_cmdLineOffset += 2;
		}
	}

	/**
	 * Marks the start position so that getParsedBytes counts only the bytes consumed after this
	 * point.
	 */
	void setCmdLineOffset(int offset) {
		m_parsedBytes = offset;
		m_cmdLineOffset = offset;
	}
	
	int getParsedBytes() {
		return m_cmdLineOffset - m_parsedBytes;
	}

	/**
	 * Consumes at most one ';' and only if it is the next byte.
	 */
	void skipConcatenatedCommandSeparator(){
		if(m_cmdLineOffset<m_cmdLine.length){
			if(m_cmdLine[m_cmdLineOffset] == ';'){
				m_cmdLineOffset++;
			}
		}
	}

	private void skipWhiteSpace(){
		while( m_cmdLineOffset<m_cmdLine.length && m_cmdLine[m_cmdLineOffset] == ' ' ) {
			m_cmdLineOffset++;
		}
	}

	/**
	 * The first table entry whose name matches at the current offset, ignoring case, wins. Table
	 * order therefore decides between names where one is a prefix of another. The offset advances
	 * only when a Java class exists for the name.
	 */
	Class parseName() {
		try {
			String line = new String(m_cmdLine,"US-ASCII");
			m_log.debug("cmd-line-buffer: " + line );
			m_log.debug("cmd-line-offset: " + m_cmdLineOffset);
			final String[] Ids = JRC_CommandTable.getCommandNames();
			// go forward in command-line...
			if (m_cmdLineOffset==0) {
				// The "AT" prefix is skipped here only when the offset is still 0, meaning init
				// found no prefix or reset was called.
				if (line.regionMatches(true, m_cmdLineOffset, "AT", 0, 2)) m_cmdLineOffset+=2;
			}

			for(int i=0; i< Ids.length; i++){
				// check implemented commands by Jat first:
				if ( line.regionMatches(true, m_cmdLineOffset, Ids[i], 0, Ids[i].length() ) ) {
					m_log.debug("get command instance for " + Ids[i]);
					final Class instance = JRC_CommandTable.getCommandClassByCommandName(Ids[i]);
					if ( instance != null) {
						m_cmdLineOffset += Ids[i].length();
						return instance;
					} else {
						m_log.warning("command is supported but there is no implementation in Java ...");
						return null;
					}
				}
			}
			m_log.info("command not supported in this Jat - "+ line.substring(m_cmdLineOffset) );
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	boolean isCommandLineDone() {
		if (m_cmdLine.length == m_cmdLineOffset) {
			return true;
		}
		return false;
	}

	void reset() {
		m_cmdLineOffset =0;
	}

	/**
	 * After '?' only end of buffer, ';', a zero byte or a space may follow.
	 */
	private boolean isValidCmdLineAfterQuestionMark(int idx) {
		boolean isValid = true;
		// <end of line> | <concatenated-cmd-line-end>  | <white-space>
		if ( idx < m_cmdLine.length && m_cmdLine[idx] != ';' && m_cmdLine[idx] != 0 && m_cmdLine[idx] != ' ') {
			// not valid char...
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * "=?" gives Test, "=" gives Write, "?" gives Read, and anything else gives Exec. In the Exec
	 * case no byte is consumed, so the parameters stay in place for the caller.
	 */
	JRC_AtCmd_OperationType parseOperation(){
		// pretty simple grammar: read first possible symbol
		JRC_AtCmd_OperationType op = JRC_AtCmd_OperationType.Exec;
		skipWhiteSpace();
		if(m_cmdLineOffset<m_cmdLine.length)
		{
			switch(m_cmdLine[m_cmdLineOffset])
			{
				case '=':
					m_cmdLineOffset++;
					// After "=?" the offset is past '?'. Trailing characters other than ';', space
					// or zero make the operation Invalid.
					if ( m_cmdLineOffset < m_cmdLine.length && m_cmdLine[m_cmdLineOffset] == '?' ) {
						m_cmdLineOffset++;
						op = JRC_AtCmd_OperationType.Test;
						if ( m_cmdLineOffset < m_cmdLine.length &&
								!isValidCmdLineAfterQuestionMark(m_cmdLineOffset) ) {
							op = JRC_AtCmd_OperationType.Invalid;
						}
					} else {
						skipWhiteSpace();
						op = JRC_AtCmd_OperationType.Write;
					}
					break;
				case '?':
					m_cmdLineOffset++;
					op = JRC_AtCmd_OperationType.Read;
					if ( m_cmdLineOffset < m_cmdLine.length &&
							!isValidCmdLineAfterQuestionMark(m_cmdLineOffset)) {
						op = JRC_AtCmd_OperationType.Invalid;
					}
					break;
				default:
					op = JRC_AtCmd_OperationType.Exec;
					break;
			}
		}
		return op;
	}

	/**
	 * Each input parameter is parsed in list order. Parsing stops at the first error, and that
	 * error is returned unchanged.
	 */
	JRC_FinalResultCode parseWriteCmdParameterList( JRC_Context jrc,
			JRC_AtCmd cmd) {
		JRC_FinalResultCode fres = JRC_ResultCode.ERROR;
		if(cmd==null){
			new JRC_DevAssert().fail();
			return JRC_ResultCode.ERROR;
		}
		
		final JRC_Parameter[] params = cmd.getInputParameterList();

		if (cmd.isBasicAtCmd() || (params!=null && params.length>0)) {
			JRC_VariableParameterUpdater vpu = null;
			if (cmd.isBasicAtCmd() == false) {
				try {
					// Extended commands are either JRC_AtCmd_Extended or JRC_AtCmd_CustomExtended;
					// the cast failure selects the second type.
					vpu = ( (JRC_AtCmd_Extended)cmd).getVariableParameterUpdater();
				} catch (ClassCastException expected) {
					vpu = ( (JRC_AtCmd_CustomExtended)cmd).getVariableParameterUpdater();
				}
			}
			for(int i=0; i<cmd.getInputParameterList().length; i++)
			{
				boolean cont = true;
				// Slots left null in the parameter list are filled in by the updater before
				// parsing. If it returns false, parsing ends and the current fres is kept.
				if (vpu != null && params[i] == null) {
					m_log.debug("get variable parameter type for parameter " + i);
					cont = vpu.updateVariableParameter(i);
				}
				if ( cont == true) {
					m_log.debug ("continue parsing");
				} else {
					m_log.debug ("stop parsing");
					break;
				}

				// This check looks at the last byte of the whole buffer, not at the current
				// position.
				if (m_cmdLine[m_cmdLine.length - 1] == ',') {
					// a command line ending with a comma is rejected
					m_log.debug ( "returned with comma ");
					return JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING;
				}
				// skip the comma separating the parameters...
				if(i>0) {
					// Only one separating comma is consumed. A second comma leaves an empty
					// parameter for the next slot.
					if(m_cmdLineOffset<m_cmdLine.length){
						if(m_cmdLine[m_cmdLineOffset]==',')
						{
							m_cmdLineOffset++;
						}
					}
				}
				
				// parameters which are no string parameters are numeric ones
				try {
					// The parameter type is chosen by the cast: a ClassCastException means the
					// slot is treated as numeric.
					fres = parseWriteCmdStringParameter(jrc,cmd,(JRC_ParameterString)params[i]);
				} catch (ClassCastException notAStringParameter) {
					fres = parseWriteCmdNumericParameter(jrc,cmd,(JRC_ParameterNumeric)params[i]);
				}
				if(fres!=JRC_ResultCode.OK){
					// Return any parse error...
					return fres;
				}
			}

		} else {
			// extended command without input parameters
			if(cmd.isSmsAtCmd()){
				return JRC_CmsError.CMS_UNKNOWN;
			}
			return JRC_CmeError.CME_UNKNOWN;
		}
		
		// Trailing spaces are allowed. After that, an extended command may be followed only by ';'
		// or the end of the buffer.
		skipWhiteSpace();
		// only a command separator may follow the parameter list of an extended command
		if(m_cmdLineOffset<m_cmdLine.length &&
				!cmd.isBasicAtCmd() && m_cmdLine[m_cmdLineOffset]!=';'){
			if(cmd.isSmsAtCmd()){
				return JRC_CmsError.CMS_UNKNOWN;
			}
			return JRC_CmeError.CME_UNKNOWN;
		}
		return fres;
	}

	JRC_FinalResultCode parseWriteCmdStringParameter(JRC_Context jrc, JRC_AtCmd cmd, JRC_ParameterString p) {

		String value = null;
		// string parameter buffer with the capacity of 1000 characters created.
		final StringBuffer strParameterBuffer = new StringBuffer(1000);
		
		// check parameter
		if(p==null){
			new JRC_DevAssert().fail();
			if(cmd.isSmsAtCmd()){
				return JRC_CmsError.CMS_UNKNOWN;
			}
			return JRC_CmeError.CME_UNKNOWN;
		}
		
		JRC_FinalResultCode fres = null;
		try {
			if ( cmd.isBasicAtCmd() ) {
				// Both branches are identical; the buffer capacity of 1000 sets the maximum
				// parameter length.
				fres = getStringParameter(strParameterBuffer, strParameterBuffer.capacity(), true);
			} else {
				fres = getStringParameter(strParameterBuffer, strParameterBuffer.capacity(), true);
			}
			if(fres == JRC_ResultCode.OK){
				value = strParameterBuffer.toString();
			}
			// now the parameter is present -> [string]
			// or it is not -> [null]
			else if(fres != JRC_CmeError.CME_NOT_FOUND){
				//return to caller the error that occurred at getStringParameter!
				return fres;
			}
		}catch(IllegalArgumentException e){
			throw e;
		}catch(NoSuchElementException e){
			// A NoSuchElementException from parsing maps to CME error 21.
			return JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING; // +CME ERROR: 21 invalid chars in a text string
		}
		// CME_NOT_FOUND from getStringParameter leaves value null, and this branch handles it as
		// an omitted parameter.
		if(value==null){
			// DEFAULT RULE: parameter not given <equals> error if not optional
			// OPTIONAL-RULE: take the default value if available
			if(!p.isOptional()){
				//reset any parameter commands value from command line
				p.setCmdLineValue(null);
				if(cmd.isSmsAtCmd()){
					return JRC_CmsError.CMS_UNKNOWN;
				}
				return JRC_CmeError.CME_INVALID_INDEX; // +CME ERROR: 3 invalid index
			}else{
				final String defaultVal = p.getDefaultValue();
				if(defaultVal!=null){
					if(!p.setCmdLineValue(defaultVal)){
						new JRC_DevAssert().fail();
						// The fallback tries to clear the value. An error is returned only if
						// clearing is rejected as well.
						if(!p.setCmdLineValue(null)){
							if(cmd.isSmsAtCmd()){
								return JRC_CmsError.CMS_UNKNOWN;
							}
							return JRC_CmeError.CME_UNKNOWN; // +CME ERROR: 100 unknown
						}
					}
				}
			}
			
		} else {
			boolean setOk = false;
			String tempVal = null;
			// in UCS2 mode the parameter is given as hex string and has to be converted
			JRC_ParameterCharacterMode cscs = new JRC_ParameterCharacterMode();
			// In UCS2 mode a converter failure leaves tempVal null, so setOk stays false and the
			// write fails.
			if (p.dependsOnAtPlusCscs() && 
					(cscs.getCurrentSetting(jrc) == JRC_ParameterCharacterMode.UCS2 ) ) {
				try {
					tempVal = ATStringConverter.UCS2Hex2Java(value);
				}
				catch (IllegalArgumentException expectedBecauseItMustBeImplementedProperly) {
					setOk = false;
				}
			} else {
				try {
					tempVal = value;
				}
				catch (IllegalArgumentException expectedBecauseItMustBeImplementedProperly) {
					setOk = false;
				}
			}
			if (tempVal != null) {
				// setCmdLineValue applies the range check, so out-of-range strings are rejected
				// here.
				setOk = p.setCmdLineValue(tempVal);
			}
			if (!setOk) {
				if(cmd.isSmsAtCmd()){
					return JRC_CmsError.CMS_UNKNOWN;
				}
				// +CME ERROR: 21 invalid chars in a text string
				return JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING;
			}
		}
		return JRC_ResultCode.OK;
	}

	JRC_FinalResultCode parseWriteCmdNumericParameter(JRC_Context jrc, JRC_AtCmd cmd, JRC_ParameterNumeric p) {
		Integer num = null;
		int radix = 10;
		if(p==null){
			new JRC_DevAssert().fail();// do not hide developer mistakes...
			if(cmd.isSmsAtCmd()){
				return JRC_CmsError.CMS_UNKNOWN;
			}
			return JRC_CmeError.CME_UNKNOWN;
		}
		if(p.inputUsesHexFormat()){
			radix = 16;
		}
		try {
			if ( cmd.isBasicAtCmd() ) {
				// Basic commands always parse decimal; only extended commands honour hex input.
				new JRC_DevAssert().assertTrue(radix==10); // basic commands cannot use hex format...
				num = getBasicIntParameter(10);
			} else {
				num = getExtendedIntParameter(radix);
			}
		}catch(NumberFormatException e){
			return JRC_CmeError.CME_INVALID_INDEX; // +CME ERROR: 3 invalid index
		}catch(IllegalArgumentException e){
			throw e;
		}catch(NoSuchElementException e){
			return JRC_CmeError.CME_UNKNOWN;
		}
		
		if(num==null){
			// DEFAULT RULE: parameter not given <equals> error if not optional
			// OPTIONAL-RULE: take the default value if available
			if(!p.isOptional()){
				// mark the command line value as not set
				p.setCmdLineValue(Integer.MIN_VALUE);
				if(cmd.isSmsAtCmd()){
					return JRC_CmsError.CMS_UNKNOWN;
				}
				return JRC_CmeError.CME_INVALID_INDEX; // +CME ERROR: 3 invalid index
			}else{
				final Integer intVal = p.getDefaultValue();
				if(intVal!=null){
					if(!p.setCmdLineValue(intVal)){
						new JRC_DevAssert().fail();
						// The fallback stores 0. An error is returned only if 0 is also rejected.
						if(!p.setCmdLineValue(0)){
							if(cmd.isSmsAtCmd()){
								return JRC_CmsError.CMS_UNKNOWN;
							}
							return JRC_CmeError.CME_UNKNOWN;
						}
					}
				}
			}
			
		} else {
			boolean setOk = p.setCmdLineValue(num);
			if (!setOk) {
				if(cmd.isSmsAtCmd()){
					return JRC_CmsError.CMS_UNKNOWN;
				}
				return JRC_CmeError.CME_INVALID_INDEX; // +CME ERROR: 3 invalid index
			}
		}
		return JRC_ResultCode.OK;
	}

	/**
	 * Copies the actual string parameter into strBuffer and returns one of the result
	 * codes JRC_ResultCode.OK, JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING,
	 * JRC_CmeError.CME_NOT_FOUND or JRC_CmeError.CME_DIAL_STRING_TOO_LONG.
	 *
	 * Route: <"> <string> <"> | <string>
	 *
	 * @param strBuffer Object which receives the parameter without quotes.
	 * @param strBufferLength Maximum of characters that may be stored in strBuffer.
	 * @param allowEmptyParam not evaluated
	 * @return Result of the parsing.
	 */
	private JRC_FinalResultCode getStringParameter(StringBuffer strBuffer, int strBufferLength, boolean allowEmptyParam){
		// chars counts the quotes read: 0 means unquoted, 1 means inside quotes, 2 means after the
		// closing quote.
		JRC_FinalResultCode result = JRC_ResultCode.OK;
		// number of quotes read so far
		int chars = 0;

		if(strBuffer == null){
			new JRC_DevAssert().fail();
			return JRC_CmeError.CME_UNKNOWN;
		}
		if(m_cmdLineOffset< m_cmdLine.length){
			int reading = 1;// 1 == reading
			// clear string parameter buffer.
			strBuffer.delete(0, strBuffer.length());

			while( reading == 1 ){
				final byte currchar = this.m_cmdLine[this.m_cmdLineOffset];
				switch(currchar){
					// Spaces are kept only inside quotes; elsewhere they are dropped.
					case ' ':
						if(chars==1){
							strBuffer.append((char) currchar);
						}
						m_cmdLineOffset++;
						break;
					case '"':
						chars += 1;
						// A quote opens the string only if nothing has been collected yet. A quote
						// after unquoted text, or a third quote, is rejected.
						if( chars == 1 && strBuffer.length()==0 ){
							// opening quote
							m_cmdLineOffset++;
							break;
						}
						if ( chars == 2 ){
							// closing quote
							m_cmdLineOffset++;
							break;
						}
						return JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING;
					case ',':
						if (chars == 1){
							strBuffer.append((char) currchar);
							m_cmdLineOffset++;
							break;
						}
						// Outside quotes, ',' and ';' end the parameter without being consumed;
						// the caller skips them. Inside quotes they are literal, so "a,b" yields
						// a,b.
						reading = 0;
						break;
					case ';':
						if (chars==1) {
							strBuffer.append((char) currchar);
							m_cmdLineOffset++;
							break;
						}
						reading = 0;
						break;
					case '\\':
					{
						// escape sequences are only allowed inside quotes
						if(chars!=1){
							return JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING;
						}
						m_cmdLineOffset++;
						// A backslash as the last byte leaves nothing to escape and is rejected.
						if(m_cmdLineOffset >= m_cmdLine.length){
							return JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING;
						}
						final byte escaped = m_cmdLine[m_cmdLineOffset];
						switch(escaped){
							case '"':
							case '\\':
								strBuffer.append((char) escaped);
								m_cmdLineOffset++;
								break;
							default:
								// escaped character given by two hex digits
								if ((m_cmdLineOffset + 1) < m_cmdLine.length){
									StringBuffer hex = new StringBuffer(2);
									hex.append((char) m_cmdLine[m_cmdLineOffset++]);
									hex.append((char) m_cmdLine[m_cmdLineOffset++]);
									try {
										int hex2int = Integer.parseInt(hex.toString(), 16);
										if(hex2int>0x7F){
											//we only accept ascii...
											throw new NumberFormatException();
										}
										strBuffer.append((char) hex2int);
										break;
									}catch( NumberFormatException e ) {
										return JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING;
									}
								}
								return JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING;
						}
						break;
					}
					default:{
						// no characters allowed after the closing quote
						if (chars==2){
							return JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING;
						}
						strBuffer.append((char) currchar);
						m_cmdLineOffset++;
					}
					break;
				}

				//see if we are in the end of the command line buffer
				if(m_cmdLineOffset >= m_cmdLine.length){
					//this would end the loop;
					reading = 0;
				}

				//check capacity constraints for counter
				if(strBuffer.length()>strBufferLength){
					//this would end the loop;
					reading = 0;
					result = JRC_CmeError.CME_DIAL_STRING_TOO_LONG;
				}
			}// while
			// closing quote missing
			if(chars==1){
				result = JRC_CmeError.CME_INVALID_CHARS_IN_TEXT_STRING;
			}

			// an empty parameter is only valid if it was given as ""
			if(result==JRC_ResultCode.OK && strBuffer.length()==0 && chars!=2)
			{
				result = JRC_CmeError.CME_NOT_FOUND;
			}

			return result;
		}else{
			// At the end of the buffer the parameter counts as omitted.
			return JRC_CmeError.CME_NOT_FOUND;
		}
	}

	/**
	 * Skips leading spaces and retrieves the integer parameter by calling
	 * getBasicIntParameter. Parsing stops at a separating comma or semicolon.
	 *
	 * @param radix 10 or 16
	 * @return The parsed value or null if no value is given.
	 * @throws NoSuchElementException if more than one value is given.
	 */
	private Integer getExtendedIntParameter(final int radix){
		boolean cont = true;
		boolean finished = false;
		Integer values = null;

		if(radix!=10 && radix!=16){
			throw new IllegalArgumentException();
		}

		// Spaces are skipped, and ',' or ';' ends the value without being consumed. A second
		// number after a space, as in "1 2", throws NoSuchElementException.
		while(cont && !finished && m_cmdLineOffset< m_cmdLine.length){
			switch(this.m_cmdLine[m_cmdLineOffset]){
				case ' ':
					m_cmdLineOffset+=1;
				break;
				case ';':
					finished = true;
				break;
				case ',':
					finished = true;
				break;
				default:
				{
					//there should not be more integers in the parameters section (separated by white spaces)
					if(values!=null){
						throw new NoSuchElementException();
					}
					try{
						values = getBasicIntParameter(radix);
					}catch(IllegalArgumentException e){
						throw e;
					}catch(NoSuchElementException e){
						throw e;
					}
					// A character that is not a digit yields null and ends the parameter.
					if(values==null){
						return null;
					}
				}
				break;
			}
		}
		return values;
	}

	/**
	 * Parses an integer value at the current position of the command line.
	 *
	 * Route: [-] <digit> <digit>*
	 * @param radix 10 or 16
	 * @return The parsed value or null if no digits are given.
	 * @throws NumberFormatException if the parameter is out of range.
	 */
	private Integer getBasicIntParameter(final int radix) {
		int result = 0;
		//1 means true, 0 means false
		int cont = 1;
		boolean set = false;// param set (to be being set by one or more digits)
		boolean negative = false;
		if(radix!=10 && radix!=16){
			throw new IllegalArgumentException();
		}
		if(m_cmdLineOffset< m_cmdLine.length){
			// A minus sign is accepted only in decimal; in hex it throws NoSuchElementException.
			if( this.m_cmdLine[m_cmdLineOffset] == '-'){
				if(radix==16){
					throw new NoSuchElementException();
				}
				negative = true;
				m_cmdLineOffset++;
			}
		}
		int temp_val = 0;
		while(cont==1&&m_cmdLineOffset< m_cmdLine.length){
			temp_val = 0;
			byte currchar = this.m_cmdLine[m_cmdLineOffset];
			switch(currchar){
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					// The digit value is the byte minus the code of '0'. Letters add 10 to their
					// offset from 'A' or 'a', so 'c' becomes 12.
					temp_val = currchar-48;
					break;
				case 'A':
				case 'B':
				case 'C':
				case 'D':
				case 'E':
				case 'F':
					if(radix==16){
						temp_val = currchar-65+10;
					}else{
						cont=0;
					}
					break;
				case 'a':
				case 'b':
				case 'c':
				case 'd':
				case 'e':
				case 'f':
					if(radix==16){
						temp_val = currchar-97+10;
					}else{
						cont=0;
					}
					break;
				default:
					cont=0;
					break;
			}
			if(cont==1){
				// The guard is conservative. Once result + digit reaches Integer.MAX_VALUE / 10
				// (214748364), the value is rejected with NumberFormatException, which is reported
				// as error 3.
				if (result + temp_val < Integer.MAX_VALUE / 10) {
					result = radix * result + temp_val;
				} else {
					throw new NumberFormatException();
				}
				set = true;
				m_cmdLineOffset++;
			}
		}
		if(set){
			if(negative){
				// "-0" and a lone "-" followed by zeros are rejected as NoSuchElementException.
				if(result<=0){
					throw new NoSuchElementException();
				}
				new JRC_DevAssert().assertTrue(result<=Integer.MAX_VALUE);
				result = result * -1;
			}

			return new Integer(result);
		}else{
			// null means no digit was read; the offset has still moved past any '-'.
			return null;
		}
	}
	
	/**
	 * Byte buffer, which contains the commandline passed on from
	 * the CommandProcessor.
	 */
	private byte[] m_cmdLine;

	private JRC_Log m_log = null;

	private int m_parsedBytes = 0;

	/**
	 * The position where the parse of m_cmdLine has to be started.
	 * The parse position is incremented by each parse-function...
	 */
	private int m_cmdLineOffset = 0;

}
