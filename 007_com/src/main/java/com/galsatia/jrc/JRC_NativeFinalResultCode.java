package com.galsatia.jrc;

/**
 * The class JRC_NativeFinalResultCode provides objects to be used
 * for replying to JRC_NativeAtCmd objects.
 */
class JRC_NativeFinalResultCode extends JRC_FinalResultCode
  {
  /**
   * Constructor
   * @param finalResultCodeText text of the final result code
   */
  JRC_NativeFinalResultCode( String finalResultCodeText )
    {
    // All text handling is inherited from the superclass unchanged.
    super(finalResultCodeText);
    }

  }
