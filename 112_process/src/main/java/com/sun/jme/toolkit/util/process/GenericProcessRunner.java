/*
 * Runs an external command from setter-supplied command line, environment and working directory,
 * discarding its output; the setters must be called before the inherited start(), which calls
 * startProcess.
 */
package com.sun.jme.toolkit.util.process;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * This class is a {@link AbstractProcessRunner} that takes all the needed
 * information from bean properties.
 *
 */
public class GenericProcessRunner extends AbstractProcessRunner {

  private static final Logger LOGGER = Logger.getLogger(GenericProcessRunner.class);

  private String[] commandLine;
  private File workingDirectory;
  private String[] environment;

  public void setCommandLine(String[] commandLine) {
    this.commandLine = commandLine;
  }

  public void setWorkingDirectory(File workingDirectory) {
    this.workingDirectory = workingDirectory;
  }

  public void setEnvironment(String[] environment) {
    this.environment = environment;
  }

  @Override
  protected Process startProcess() throws IOException {
    LOGGER.info("Starting process: " + Arrays.toString(commandLine));
    // A null environment makes the child inherit this process's environment, and a null directory
    // means the current working directory.
    return Runtime.getRuntime().exec(commandLine, environment, workingDirectory);
  }

  /**
   * The base class's consumer threads still read every line, keeping the pipes drained; here the
   * lines are dropped.
   */
  @Override
  protected void handleOutput(String message) {
    // do nothing
  }

}
