package com.galsatia.jrc;

//---------------------------------------------------------------
// Purpose: Implements the handling of AT command responses
//---------------------------------------------------------------

public abstract class JRC_PatchedResponseHandler 
{
  /**
   * Called each time new response data is available, with the buffer that holds everything not yet
   * taken.
   */
  public abstract void handleResponse(JRC_PatchedResponseBuffer response);
}
