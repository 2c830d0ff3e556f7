package com.sun.jme.toolkit.util.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class AbstractProcessRunner implements Runnable {

  private static final Logger logger =
      Logger.getLogger(AbstractProcessRunner.class);

  private final ProcessListener listener;

  private Process process;
  private StreamConsumerThread stdoutConsumerThread;
  private StreamConsumerThread stderrConsumerThread;
  private Thread stopDetectionThread;
  private boolean stopped;
  private CountDownLatch finishedLatch = new CountDownLatch(1);

  public AbstractProcessRunner() {
    this(null);
  }

  public AbstractProcessRunner(ProcessListener listener) {
    this.listener = listener;
  }

  /**
   * This will wait until the {@link Process} is finished or has been destroied.
   *
   * @return The exit value of the {@link Process}
   */
  public int getExitValue() throws InterruptedException {
    // Blocks until the stop detection thread has seen the process end, so exitValue() below cannot
    // throw for a still-running process. Calling this before start() waits forever.
    finishedLatch.await();
    return process.exitValue();
  }

  /**
   * Returns true if the process ended within the timeout, given in milliseconds, and false
   * otherwise.
   */
  public boolean waitForProcessTerminated(int timeout)
      throws InterruptedException {
    return finishedLatch.await(timeout, TimeUnit.MILLISECONDS);
  }

  /**
   * Starts the process and returns immediately.
   */
  public void start() throws IOException {
    process = startProcess();
    stdoutConsumerThread = new StreamConsumerThread(process.getInputStream());
    stdoutConsumerThread.setName("stdout consumer for " + process);
    stderrConsumerThread = new StreamConsumerThread(process.getErrorStream());
    stderrConsumerThread.setName("stderr consumer for " + process);

    stdoutConsumerThread.start();
    stderrConsumerThread.start();

    // Reset before the detection thread starts so a concurrent stop() does not see the value from
    // an earlier run.
    stopped = false;
    stopDetectionThread = new Thread(this,
        "Stop detection thread for " + process);
    stopDetectionThread.start();
  }

  /**
   * This can be called to stop the running {@link Process} and to perform
   * cleanup work.
   */
  public void stop() {

    // Checked under the same lock the detection thread holds when it sets stopped, so a process
    // that has already ended is not destroyed again.
    synchronized (this) {
      if (stopped) {
        return;
      }
      // Destroying only asks the process to end. The detection thread sees it exit, and joining
      // that thread below waits for the listener to be notified.
      process.destroy();
    }

    try {
      stopDetectionThread.join();
    }
    catch (InterruptedException e) {
      // ignore
    }

    logger.debug("Stopping done.");
  }

  /*
   * This is used by the stopDetectionThread to wait on the Process and to
   * notify the listener.
   */
  public void run() {
    try {
      // If interrupted here, execution continues and exitValue() below throws because the process
      // is still running.
      process.waitFor();
    }
    catch (InterruptedException e) {
      // ignore
    }

    if (listener != null) {
      // The listener is called before stopped is set and before the latch is released, so a stop()
      // that joins this thread returns only after notification.
      listener.processTerminated(this, process.exitValue());
    }

    synchronized (this) {
      stopped = true;
      stdoutConsumerThread = null;
      stderrConsumerThread = null;
    }

    // Released last so waiters see the listener already notified and the consumer fields cleared.
    finishedLatch.countDown();
  }

  /**
   * This will actually spawn the {@link Process} and is called from
   * {@link #start()}.
   *
   * @return The {@link Process} which has been started.
   * @throws IOException
   *           If an error occurs while starting the process.
   */
  protected abstract Process startProcess() throws IOException;

  /**
   * This is called to handle the output produced by the running {@link Process}.
   * Implementations of this method need to be thread-safe.
   *
   * @param message
   *          The message produced by the running {@link Process}.
   */
  protected abstract void handleOutput(String message);

  /**
   * This thread is used to consume the stdout and stderr stream of the running
   * {@link Process}.
   */
  private final class StreamConsumerThread extends Thread {
    private final BufferedReader reader;
    private boolean stop;

    public StreamConsumerThread(InputStream stream) {
      reader = new BufferedReader(new InputStreamReader(stream));
    }

    public void run() {
      logger.debug("Stream consumer thread started.");
      try {
        String line = reader.readLine();
        while (line != null) {
          // Runs on both the stdout and the stderr consumer thread at once, which is why
          // handleOutput must be thread-safe.
          handleOutput(line);
          line = reader.readLine();
        }
      }
      catch (IOException ex) {
        logger.debug("Got an IOException while consuming stream!", ex);
      }

      cleanup();
      logger.debug("Stream consumer thread finished.");
    }

    public void finish() {

      cleanup();

      // wait for the run() method to finish
      try {
        join();
      }
      catch (InterruptedException e) {
        // ignore
      }
    }

    /**
     * Synchronized and guarded by stop so run() and finish() close the reader only once.
     */
    private synchronized void cleanup() {
      if (!stop) {
        try {
          reader.close();
        }
        catch (IOException ex) {
          logger.debug("Exception while closing the consumer stream!", ex);
        }

        stop = true;
      }
    }
  }
}
