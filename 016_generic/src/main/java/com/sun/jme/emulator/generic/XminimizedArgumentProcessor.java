/*
 * Handles -Xminimized by iconifying the injected AWT frame and stepping past it. Any other
 * argument leaves the index unchanged.
 */
package com.sun.jme.emulator.generic;

import java.awt.Frame;

/**
 * A arguments processing.
 */
public class XminimizedArgumentProcessor implements ArgumentProcessor {
  
  Frame frame;
  
  public void setFrame (Frame frame) {
    this.frame=frame;
  }
  
  /**
   * Looks for -Xminimized argument
   */
  @Override
  public int process (String[] argArray, int argi) {
    
    if (argArray[argi].equals("-Xminimized")) {
      // setFrame must have been called before this argument appears.
      frame.setState(Frame.ICONIFIED);
      argi++;
    }
    return argi;
  }
  
}
