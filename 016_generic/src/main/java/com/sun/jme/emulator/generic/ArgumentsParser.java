/*
 * Contract for a parser that consumes emulator command-line arguments, loads device properties,
 * and reports its syntax text and its stdout, stderr and JDWP port numbers.
 */
package com.sun.jme.emulator.generic;

import java.io.IOException;

/**
 * An arguments parser.
 */
public interface ArgumentsParser {

  public void processArguments(String[] argArray);
  public void processDeviceProperties () throws IOException;
  public String emulatorSyntax();
  public int getStdoutPortNumber();
  public int getStderrPortNumber();
  public int getJdwpPortNumber();
  
}
