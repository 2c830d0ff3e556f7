/*
 * Handles a management shutdown request: exit stores the requested code in the injected shared
 * integer, then releases the injected latch. Both setters must run before exit is called.
 */
package com.sun.jme.emulator.sysmanager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public final class SystemManagerImpl implements SystemManagerImplMBean {
  private static final Logger LOGGER = Logger.getLogger(SystemManagerImpl.class);
  private AtomicInteger returnCode;
  private CountDownLatch shutdownLatch;
  
  public void setReturnCode(AtomicInteger returnCode) {
    this.returnCode = returnCode;
  }
  
  public void setShutdownLatch(CountDownLatch shutdownLatch) {
    this.shutdownLatch = shutdownLatch;
  }
  
  @Override
  public void exit(int exitCode) {
    LOGGER.debug("Got request to shut down with exit code " + exitCode);
    // Stored before the countdown so a thread waiting on the latch reads the new code.
    returnCode.set(exitCode);
    shutdownLatch.countDown();
  }
}
