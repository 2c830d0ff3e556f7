package com.galsatia.jrc;

/**
 * Internally used result code class which handles special cases in FSM only.
 */
public class JRC_InternalResultCode
{
  /**
   * Shared marker instance with an empty message; the state machine compares against this object
   * to choose standard handling.
   */
  public final static JRC_FinalResultCode DO_STANDARD = new JRC_FinalResultCode();
}
