package com.galsatia.jrc;

/**
 * Exception that is thrown in case of unexpected behavior
 */
public class JRC_UnexpectedFlowException extends JRC_Exception
{

	/**
	 * Exception with no message text.
	 */
	public JRC_UnexpectedFlowException()
	{
		super();
	}


	public JRC_UnexpectedFlowException(String text)
	{
		super(text);
	}
}
