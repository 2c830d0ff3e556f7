package com.galsatia.jrc;

/**
 * exception handler class for invalid command parameters.
 */
public class JRC_InvalidParameterException extends JRC_Exception
{
  public JRC_InvalidParameterException()
  {
    // No message is given, so handlers must not depend on getMessage() holding text.
    super();
  }
  /** @brief construct an class instance for a given text message. */
  public JRC_InvalidParameterException(String message)
  {
    super(message);
  }
}
