package com.sun.jme.emulator.generic;

/**
 * A arguments processing.
 */
public interface ArgumentProcessor {
  
  /**
   * Processes the argument at the given index and returns the index
   * to continue from.
   */
  public int process (String[] argArray, int argi);
  
}
