package com.galsatia.coap.debug;

/**
 * Provides some tools for debugging.
 * 
 */
public final class Debug {

	/** Flag for outputing trace information */
	public static final boolean OUTPUT_TRACE = false;
	
	/**
	 * Private constructor blocks instantiation; the class holds only static helpers.
	 */
	private Debug() {
		
	}
	
	/**
	 * Assert the condition is TRUE, otherwise the program will throw exception.
	 * @param condition	boolean condition to be tested
	 * @throws RuntimeException     if the condition does not obtain
	 */
	public static void assertTrue( boolean condition ) {
		
		// Throws an unchecked exception, so callers need no throws clause and a failed check
		// unwinds to the nearest catch of RuntimeException.
		if ( !condition ) {
			throw new RuntimeException( "assert \"true\" failed!" );
		}
	}

	/**
	 * Assert the condition is FALSE, otherwise the program will throw exception.
	 * @param condition	boolean condition to be tested
	 * @throws RuntimeException     if the condition does not obtain
	 */
	public static void assertFalse( boolean condition ) {
		
		if ( condition ) {
			throw new RuntimeException( "assert \"false\" failed!" );
		}
	}

	/**
	 * Assert the condition is failed definitely, the program will throw
	 * exception.
	 * 
	 * @throws RuntimeException
	 */
	public static void assertFatal() {
		
		throw new RuntimeException( "assert failed anyway!" );
	}

	/**
	 * Print trace information with a timestamp. Null or empty messages are
	 * ignored.
	 * @param mesg trace message
	 */
	public static void trace( String mesg ) {

		// Null is tested first so equals is never reached with a null message; empty strings are
		// skipped too.
		if ( ( null != mesg ) && !"".equals( mesg ) ) {
			
			StringBuffer buffer = new StringBuffer();
			
			// Prefix is epoch milliseconds, giving lines like "1700000000000 # text".
			buffer.append( System.currentTimeMillis() );
			buffer.append( " # " );
			buffer.append( mesg );
			
			System.out.println( buffer.toString() );
		}
	}

	/**
	 * Print error information with a timestamp. Null or empty messages are
	 * ignored.
	 * @param mesg trace message
	 */
	public static void error( String mesg ) {

		// Same filtering as trace; errors also go to standard output, not standard error.
		if ( ( null != mesg ) && !"".equals( mesg ) ) {
			
			StringBuffer buffer = new StringBuffer();
			
			buffer.append( System.currentTimeMillis() );
			buffer.append( " # " );
			buffer.append( mesg );
			
			System.out.println( buffer.toString() );
		}
	}

}
