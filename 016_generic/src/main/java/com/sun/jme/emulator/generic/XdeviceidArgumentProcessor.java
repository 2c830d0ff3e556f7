/*
 * Handles one device-selection argument per call. It skips -Xdevice forms and stores the number
 * from -Xdeviceid:N in a shared AtomicInteger.
 */
package com.sun.jme.emulator.generic;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A arguments processing.
 */
public class XdeviceidArgumentProcessor implements ArgumentProcessor {
  
  protected AtomicInteger deviceIdHolder;
  
  public void setDeviceIdHolder (AtomicInteger deviceIdHolder) {
    this.deviceIdHolder=deviceIdHolder;
  }

  /**
   * Will look for -Xdevice and -Xdeviceid arguments.
   */
  @Override
  public int process (String[] argArray, int argi) {

    // A bare -Xdevice consumes only itself, not a following value.
    if (argArray[argi].equals("-Xdevice")||argArray[argi].startsWith("-Xdevice:")) {
      argi++;
    } else if (argArray[argi].startsWith("-Xdeviceid:")) {
      // For example, '-Xdeviceid: 42' trims to '42' and stores 42. Non-numeric text throws
      // NumberFormatException, and the holder must have been set beforehand.
      String strValue = argArray[argi].substring("-Xdeviceid:".length()).trim();
      deviceIdHolder.set(Integer.parseInt(strValue));
      argi++;
    }
    // An unmatched argument returns argi unchanged, so the caller can see that nothing was
    // consumed.
    return argi;
  }
  
}
