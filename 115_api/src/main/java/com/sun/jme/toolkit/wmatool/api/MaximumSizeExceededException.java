package com.sun.jme.toolkit.wmatool.api;

/**
 * Thrown when the Maximum Message Service size is exceeded. This happens when a supplied
 * parameter brings the message over the size the implementation is capable of sending.
 * This again is specified by the <code>Message.getMaximumSize()</code> method.
 * @see com.sun.jme.toolkit.wmatool.api.Message#getMaximumSize
 */
public class MaximumSizeExceededException extends Exception {

  /**
   * Message-less form. The overloads below only pass their arguments on to the matching Exception
   * constructor.
   */
  public MaximumSizeExceededException() {
    super();
  }

  public MaximumSizeExceededException(Throwable cause) {
    super(cause);
  }

  public MaximumSizeExceededException(String message) {
    super(message);
  }

  public MaximumSizeExceededException(String message, Throwable cause) {
    super(message, cause);
  }

}
