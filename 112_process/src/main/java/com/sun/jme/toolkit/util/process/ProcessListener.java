package com.sun.jme.toolkit.util.process;

/**
 * Interface for classes which want to obtain the status for finished processes.
 *
 */
public interface ProcessListener {

  /**
   * The {@link Process} started by the {@link AbstractProcessRunner} has
   * finished.
   *
   * @param processRunner
   *          The {@link AbstractProcessRunner} running the finished process.
   * @param exitValue
   *          The exit value of the process.
   */
  public void processTerminated(AbstractProcessRunner processRunner,
      int exitValue);
}
