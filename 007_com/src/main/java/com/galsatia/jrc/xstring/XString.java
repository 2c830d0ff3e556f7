/*
 * Collects fixed character codes as constants: bytes for GSM and ASCII values, ints for range
 * limits and chars for UCS2 values; it has no methods or state.
 */
package com.galsatia.jrc.xstring;

/**
 * multiple simple character definitions
 */
public final class XString {
	/**
	 * Same value as ASCII_ESC below.
	 */
	public static final byte GSM_ESCAPE = 0x1B;
	public static final byte GSM_EURO = 'e';
	public static final byte GSM_MAX = 127;
	
	public static final byte ASCII_SEMICOLON = 59; 
	public static final byte ASCII_COMMA = 44; 
	public static final byte ASCII_DOT = 46; 
	public static final byte ASCII_QUOTES = 34; 	// " 
	public static final byte ASCII_QUESTION_MARK = 63; 
	public static final byte ASCII_EQUALS = 61; 
	public static final byte ASCII_STAR = 42; 
	public static final byte ASCII_HASH = 35; 		// #
	public static final byte ASCII_BLANK = 32; 
	public static final byte ASCII_AMPERSAND = 38; 	// &
	public static final byte ASCII_CARET = 94;		// ^
	public static final byte ASCII_BACK_SLASH = 92; // \
	public static final byte ASCII_PLUS = 43;	
	
	/** ASCII <NUL> Character */
	public static final byte ASCII_NULL = 0x00;
	
	/** ASCII <ESC> Character */
	public static final byte ASCII_ESC  = 0x1B;
	
	/** ASCII <CTRL+Z> Character */
	public static final byte ASCII_CTRL_Z = 0x1A;
	
	/**
	 * Holds the same value as ASCII_PLUS.
	 */
	public static final byte ASCII_INTERNATIONAL_PREFIX = '+'; 
	
	/**
	 * These limits are int rather than byte because a Java byte is signed and cannot hold 255; a
	 * byte holds at most 127.
	 */
	public static final int ASCII_MAX = 127;  
	public static final int ANSI_MAX = 255;
	
	/**
	 * UCS2 codes are char because a Java char is an unsigned 16-bit UTF-16 unit, so these compare
	 * directly with the characters of a String.
	 */
	public static final char UCS2_LINE_FEED = 10;
	public static final char UCS2_CARRIAGE_RETURN = 13;
	public static final char UCS2_BLANK = 32;
	public static final char UCS2_EXCLAMATION_MARK = 33;
	public static final char UCS2_QUOTATION_MARK = 34;
	public static final char UCS2_NUMBERSIGN = 35;
	public static final char UCS2_PERCENT_SIGN = 37;
	public static final char UCS2_SINGLE_QUOTATION_MARK = 39;
	public static final char UCS2_STAR = 42;
	public static final char UCS2_PLUS = 43;
	public static final char UCS2_COMMA = 44;
	public static final char UCS2_MINUS = 45;
	public static final char UCS2_FULL_STOP = 46;
	public static final char UCS2_DIGIT_ZERO = 48;
	public static final char UCS2_COLON = 58;
	public static final char UCS2_SEMICOLON = 59; 
	public static final char UCS2_LESS_THAN_SIGN = 60;
	public static final char UCS2_EQUALS_SIGN = 61;
	public static final char UCS2_GREATER_THAN_SIGN = 62;
	public static final char UCS2_QUESTION_MARK = 63;
	public static final char UCS2_AT_SIGN = 64;
	public static final char UCS2_LOW_LINE = 95;
	/**
	 * 183 lies above ASCII_MAX, so this value fits a char but would turn negative if cast to byte.
	 */
	public static final char UCS2_MIDDLE_DOT = 183;
}
