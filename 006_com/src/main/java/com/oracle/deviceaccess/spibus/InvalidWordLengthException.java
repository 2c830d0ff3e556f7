package com.oracle.deviceaccess.spibus;

/**
 * A SPISlave interface throws <code>InvalidWordLengthException</code> when the unexpected word length is detected.
 */
public class InvalidWordLengthException extends RuntimeException {
	/**
	 * Default constructor.
	 * 
	 */
	public InvalidWordLengthException(){
		// Unchecked, so SPISlave methods can throw it without declaring it; callers that never
		// check word length still compile.
		super();
	}
	
	/**
	 * Construct an <code>InvalidWordLengthException</code>
	 * with the specified detail message.
	 *
	 * @param reason A description of the exception
	 */
	public InvalidWordLengthException(String reason) {
		super(reason);
	}
}
