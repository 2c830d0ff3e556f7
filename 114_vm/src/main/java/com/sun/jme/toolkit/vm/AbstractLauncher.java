/*
 * Runs an external VM executable on a background thread and reports how it ended. Setters supply
 * the collaborators, and most of them are used without null checks, so they must be set before
 * start() or stop() runs. start() resolves the registration server over the device manager
 * connection. A worker thread then launches the process through Lime with the subclass's
 * arguments() and routes each output line through vmLog. When the process ends or fails, the
 * thread notifies the server, each observer, the shared return code and the shutdown latch, while
 * stop() injects a shutdown event, kills the process after a timeout and tears down Lime.
 */
package com.sun.jme.toolkit.vm;

import com.sun.jme.emulator.events.spi.EventManagerSpi;
import com.sun.jme.toolkit.deviceRegistry.api.RuntimeLauncherServer;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.util.net.RemoteClientLauncher;
import com.sun.jme.toolkit.util.net.RemoteClientObserver;
import com.sun.jme.toolkit.util.process.AbstractProcessRunner;
import com.sun.kvem.Lime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public abstract class AbstractLauncher implements RemoteClientLauncher {

    private static final String DEVICE_REGISTRATION_MANAGER = "DeviceRegistrationManager";
    private static final Logger LOGGER = Logger.getLogger(AbstractLauncher.class);

    /**
     * How long stop() waits, in the unit waitForProcessTerminated takes, for the VM to exit by
     * itself before the process is destroyed.
     */
    private static final int TIMEOUT = 3000;

    private CountDownLatch shutdownLatch;
    private AtomicInteger returnCode;
    private File executable;
    private String workingDirectory;
    private Lime lime;
    private KVMDeviceInterface deviceInterface;
    private EventManagerSpi eventManager;
    private transient Thread thread;
    private transient AbstractProcessRunner runner;
    private ObjectServerConnection deviceManagerConnection;
    private String deviceId;
    private RuntimeLauncherServer server;
    private List<RemoteClientObserver> observers = new ArrayList<RemoteClientObserver>();
    /**
     * Set once the worker thread has finished with the process, successfully or not;
     * isClientTerminated reads it from other threads.
     */
    private AtomicBoolean runnerTerminated = new AtomicBoolean(false);

    /**
     * @noinspection UnusedDeclaration
     */
    public void setDeviceManagerConnection(ObjectServerConnection deviceManagerConnection) {
        this.deviceManagerConnection = deviceManagerConnection;
    }

    public void setReturnCode(AtomicInteger returnCode) {
        this.returnCode = returnCode;
    }

    public void addObserver(RemoteClientObserver observer) {
        observers.add(observer);
    }


    public boolean isClientTerminated() {

        return runnerTerminated.get();
    }


    /**
     * @noinspection UnusedDeclaration
     */
    public void setLime(Lime lime) {
        this.lime = lime;
    }

    /**
     * @noinspection UnusedDeclaration
     */
    public void setDeviceInterface(KVMDeviceInterface deviceInterface) {
        this.deviceInterface = deviceInterface;
    }

    /**
     * @noinspection UnusedDeclaration
     */
    public void setExecutable(File executable) {
        this.executable = executable;
    }

    /**
     * @noinspection UnusedDeclaration
     */
    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    /**
     * @noinspection UnusedDeclaration
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @noinspection UnusedDeclaration
     */
    public void setShutdownLatch(CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }

    /**
     * @noinspection UnusedDeclaration
     */
    public void setEventManager(EventManagerSpi eventManager) {
        this.eventManager = eventManager;
    }

    /**
     * @noinspection UnusedDeclaration
     */
    public void start() throws Exception {
        // Resolved before the thread starts, so a lookup failure propagates out of start() instead
        // of being lost on the worker thread; the worker later uses it to report termination.
        server = deviceManagerConnection.findObject(
                RuntimeLauncherServer.class, DEVICE_REGISTRATION_MANAGER);

        thread = new Thread(new Runnable() {

            public void run() {
                final String theExecutable = executable.getAbsolutePath();
                final String[] argv = arguments();

                LOGGER.debug("Running the VM, argv = " + Arrays.toString(argv));
                LOGGER.debug("Using executable: " + executable);
                LOGGER.debug("Working directory: " + workingDirectory);

                int returned = 0;

                try {
                    File workingDir = new File(workingDirectory);
                    // Creates the working directory, including parents, before the process is
                    // started in it.
                    workingDir.mkdirs();

                    runner = new AbstractProcessRunner() {

                        private Logger vmLogger = Logger.getLogger("VM");


                        protected Process startProcess() throws IOException {
                            return lime.runClient(theExecutable, argv, null, workingDir);
                        }

                        protected void handleOutput(String line) {
                            vmLog(vmLogger, line);
                        }


                    };
                    runner.start();
                    returned = runner.getExitValue();

                } catch (Exception e) {
                    LOGGER.error("Error running executable " + theExecutable, e);
                    // Any failure to start or run the process is reported as exit code 1 to the
                    // server, the return code and the latch waiters.
                    returned = 1;
                } finally {
                    // Marked before any notification, so observers and callers of
                    // isClientTerminated already see the client as terminated.
                    runnerTerminated.set(true);
                    try {
                        // deviceId must parse as a decimal int; otherwise the server is not told
                        // and only an error is logged, but the cleanup below still runs.
                        server.terminated(Integer.parseInt(deviceId), returned);
                    } catch (NumberFormatException e) {
                        LOGGER.error("Incorrect deviceId: " + deviceId, e);
                    } catch (Exception e) {
                        LOGGER.error("Failed to notify device manager about VM termination.", e);
                    } finally {
                        // The inner finally runs even if notifying the server throws, so
                        // observers, the return code and the latch are still updated; observers
                        // are cleared so each is told only once.
                        server = null;
                        for (RemoteClientObserver observer : observers) {
                            observer.clientTerminated();
                        }
                        observers.clear();
                        LOGGER.debug("VM returned " + returned);
                        AbstractLauncher.this.returnCode.set(returned);
                        // Counting down last lets a thread waiting on the latch read the return
                        // code set just above.
                        AbstractLauncher.this.shutdownLatch.countDown();
                    }
                }
            }
        });
        thread.setName("VM Executor");
        thread.start();
    }


    // Forwards a VM output line to the logger at the level encoded in the line.
    private void vmLog(Logger l, String line) {
        if (line == null) {
            return;
        }

        // Lines are split on " - "; a five-part line carries its level in the second field and a
        // three-part line in the first, while any other count is logged at info unchanged. For
        // example "ERROR - a - b" logs "a - b" at error, and "x - WARNING - a - b - c" logs "a - b
        // - c" at warn.
        String[] parts = line.split(" - ");
        if (parts == null || parts.length != 5 && parts.length != 3) {
            l.info(line);
            return;
        }

        final String level = parts[parts.length == 5 ? 1 : 0];
        final String msg = (parts.length == 5) ?
                (new StringBuilder(parts[2]))
                .append(" - ")
                .append(parts[3])
                .append(" - ")
                .append(parts[4]).toString() :
                (new StringBuilder(parts[1])).append(" - ").append(parts[2]).toString();
        // Known levels map onto log4j levels; DISABLED lines are dropped, and an unrecognised
        // level logs the whole original line at trace.
        if ("INFORMATION".equals(level)) {
            l.info(msg);
        } else if ("WARNING".equals(level)) {
            l.warn(msg);
        } else if ("ERROR".equals(level)) {
            l.error(msg);
        } else if ("CRITICAL".equals(level)) {
            l.fatal(msg);
        } else if ("DISABLED".equals(level)) {
        } else {
            l.trace(line);
        }
    }

    /**
     * @noinspection UnusedDeclaration
     */
    public void stop() {
        synchronized (this) {
            try {
                // Asks the VM to shut down through an injected event before any forced
                // termination.
                this.eventManager.injectShutdownEvent();
                // Wait for VM application to exit, forcefully kill otherwise
                if (runner != null && !runner.waitForProcessTerminated(TIMEOUT)) {
                    LOGGER.debug("Destroying VM process");
                    runner.stop();
                    runner = null;
                }
            } catch (InterruptedException e) {
                LOGGER.warn(e, e);
            }
            synchronized (this) {
                if (lime != null) {
                    LOGGER.debug("Disconnecting Lime");
                    lime.disconnect();
                    // The window system is finalized while holding Lime's lock, after Lime has
                    // been disconnected; the device interface is optional and skipped when null.
                    synchronized (lime.getLock()) {
                        if (deviceInterface != null) {
                            deviceInterface.finalizeWindowSystem();
                        }
                    }
                    lime = null;
                }
            }
        }
        // The worker thread is interrupted outside the monitor; this requires start() to have
        // created it.
        thread.interrupt();
        thread = null;
    }

    protected abstract String[] arguments();

}
