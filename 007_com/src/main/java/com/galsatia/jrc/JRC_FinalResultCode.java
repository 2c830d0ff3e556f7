package com.galsatia.jrc;

/**
 * Final result code class for JRC state machine.
 */
public class JRC_FinalResultCode extends JRC_ResultCodeHelper
{
  /** @brief initialize final result code object. 
  * 
  *  @param code AT result code 
  *  @param message message string
  */
  JRC_FinalResultCode(int code, String message)
  {
    // Code and message are stored by the helper base class; this class only marks the result as
    // final.
    super(code, message);
  }

  /** @brief initialize final result code object including name. 
  *
  *  @param name name
  *  @param code AT result code 
  *  @param message message string
  */
  JRC_FinalResultCode(String name, int code, String message)
  {
    super(name, code, message);
  }

  /** @brief initialize final result code object including message string. 
  *
  * @param message message string
  */
  JRC_FinalResultCode(String message)
  {
    super(message);
  }

  /** @brief initialize final result code object with an empty message string. */
  JRC_FinalResultCode()
  {
    // The empty message makes this a code with no text of its own, as used for the internal
    // DO_STANDARD marker.
    super("");
  }
}
