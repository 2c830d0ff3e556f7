package com.galsatia.jrc;

/**
 An exception occurred in the JRC API Library.

 <p>Instantiations of this exception are thrown as a result
 of API usage violations, bugs in the JRC_API Library,
 or an inconsistent state in the connection of the java
 application in charge of handling the different JRC_API contexts
 (the AT command handler).</p>

 <p>Several examples are handling broken rules in the state machine
 implemented to force sequential locking of shared resources, sending
 events to wrong thread, using the JRC software before it has been
 properly started, or trying to access the outgoing response buffer
 when no command is currently being processed.</p>

 <p>This kind of exceptions are usually unchecked, i.e., by principle the
 applications should not attempt to handle them, but instead the
 finished and debugged program should not encounter error situations
 leading into throw of these exceptions.</p>
*/
public class JRC_Exception extends RuntimeException
{
	/** @hide */
	public JRC_Exception()
	{
		// Unchecked, so callers are never forced to declare or catch it; it reports misuse or
		// broken internal state rather than a recoverable condition.
		super();
	}

	/** @hide */
	public JRC_Exception(String s)
	{
		// The message should name the violated rule, because callers are not expected to recover
		// from it.
		super(s);
	}
}
