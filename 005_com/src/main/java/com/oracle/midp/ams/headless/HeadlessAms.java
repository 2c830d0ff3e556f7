/*
 * Runs a headless application manager as a MIDlet whose constructor does all the work: it sets up
 * the shared static logger, optionally starts a TCP command shell with the AMS commands
 * registered, then schedules autostart of installed suites. Logs go to standard output unless
 * configuration asks for a file, which is then created or truncated at the first file-system root.
 * If the file cannot be opened, logging stays on standard output and the error is logged once the
 * handler is attached. The static log method lets other code write through the same logger.
 */
package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.CLI;
import com.oracle.midp.cli.Shell;
import com.oracle.util.logging.Handler;
import com.oracle.util.logging.Level;
import com.oracle.util.logging.Logger;
import com.oracle.util.logging.SimpleFormatter;
import com.oracle.util.logging.StreamHandler;
import com.sun.midp.main.Configuration;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Headless AMS MIDlet.
 */
public class HeadlessAms extends MIDlet {

    /* TCP server socket port to continuously listen for connection */
    private static final String LISTEN_PORT_PROP = "com.oracle.midp.ams.headless.listening.port";
    /**
     * Port used by the shell when the listening-port property is not set.
     */
    private static final int DEFAULT_LISTEN_PORT = 65002;

    /** MIDlet suites autostart inital delay time in milliseconds */
    public static final String AUTO_START_DELAY_PROP = "com.oracle.midp.ams.headless.autostart.delaytime";
    /**
     * 30 * 1000 gives 30000 ms, which fits when it is cast to int for the property lookup.
     */
    public static final long AUTO_START_DEFAULT_DELAY = 30 * 1000; // 30 seconds
    /** MIDlet suites autostart milliseconds between each suite */
    public static final long AUTO_START_DEFAULT_INTERVAL = 500; // 500 milliseconds

    /**
     * When this boolean property is false or absent, no shell is created and no commands are
     * registered.
     */
    public static final String CLI_ACTIVE_PROP = "com.oracle.midp.ams.headless.cli.activate";

    /** Log handler property key.  This property should be set to 'file', otherwise will direct log message to standard output stream. */
    private static final String LOGHANDLER_KEY = "ams.log.handler";
    /** Set LOGHANDLER_KEY to this value to direct log to a file */
    private static final String LOGHANDLER_FILE = "file";
    private static final Logger amsLogger = Logger.getAnonymousLogger();
    private Handler logHandler = null;

    /**
     * Each AMS level takes the integer value of the standard level one step less severe, so
     * filtering compares against those values; for example, AMS-ERROR carries WARNING's value.
     */
    public static final LogLevel CRITICAL = new LogLevel("AMS-CRITICAL", Level.SEVERE.intValue());
    public static final LogLevel ERROR = new LogLevel("AMS-ERROR", Level.WARNING.intValue());
    public static final LogLevel WARNING = new LogLevel("AMS-WARNING", Level.INFO.intValue());
    public static final LogLevel INFO = new LogLevel("AMS-INFO", Level.CONFIG.intValue());
    public static final LogLevel TRACE = new LogLevel("AMS-TRACE", Level.FINE.intValue());

    /**
     * Creates a new instance of HeadlessAms
     */
    public HeadlessAms() {
        // The logger gets its handler before any other setup work runs.
        initLogger();

        /* Initiate shell only when CLI is active */
        boolean isCLIActive = getBooleanProperty(CLI_ACTIVE_PROP, false);
        if (isCLIActive) {
            /* Open TCP socket to listen to incoming connections */
            int listenPort = getIntProperty(LISTEN_PORT_PROP, DEFAULT_LISTEN_PORT);
            // Uses the configured port, or 65002 if none is set.
            Shell shell = CLI.createTcpShell(listenPort);

            // Commands are added after the shell is created but before it starts, so they exist
            // when it begins accepting connections.
            registerAMSCommands();

            // A failure to start the shell is swallowed, and construction still goes on to
            // autostart.
            try {
                shell.start();
            } catch (java.io.IOException ioe) {
            }
        }

        // The interval between suites is fixed at 500 ms; only the initial delay is configurable.
        int delay = getIntProperty(AUTO_START_DELAY_PROP, (int) AUTO_START_DEFAULT_DELAY);
        HeadlessAmsHelper.getInstance().getAutoStarter().startAutoStartMidlets(delay, AUTO_START_DEFAULT_INTERVAL);
    }

    /**
     * Each call adds a new instance of every command to the global CLI registry. It is protected,
     * so a subclass can change the command set.
     */
    protected void registerAMSCommands() {
        CLI.getRegistry().addCommand(new ListCommand());
        CLI.getRegistry().addCommand(new InstallCommand());
        CLI.getRegistry().addCommand(new RemoveCommand());
        CLI.getRegistry().addCommand(new UpdateCommand());
        CLI.getRegistry().addCommand(new RunCommand());
        CLI.getRegistry().addCommand(new StopCommand());
        CLI.getRegistry().addCommand(new SuspendCommand());
        CLI.getRegistry().addCommand(new ResumeCommand());
        CLI.getRegistry().addCommand(new SetupCommand());
        CLI.getRegistry().addCommand(new InfoCommand());
        CLI.getRegistry().addCommand(new SysMenuCommand());
    }

    protected void startApp() throws MIDletStateChangeException {
    }

    /**
     * logHandler is set by initLogger in the constructor, so it is non-null here.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // close logHandler to release its output stream
        logHandler.close();
    }

    protected void pauseApp() {
    }

    private int getIntProperty(String name, int defaultValue) {
        return Configuration.getIntProperty(name, defaultValue);
    }

    private boolean getBooleanProperty(String name, boolean defaultValue) {
        return Configuration.getBoolProperty(name, defaultValue);
    }

    /**
     * Only the exact value "file" selects a log file; any other value, or none, keeps System.out.
     */
    private void initLogger() {
        OutputStream out = System.out;
        String logHandlerSetting = null;
        String props = Configuration.getProperty(LOGHANDLER_KEY);

        if (null != props && props.equals(LOGHANDLER_FILE)) {
            // Try to open a log file
            try {
                out = getFileStream();
            } catch (IOException ioe) {
                // The message is kept rather than logged now, because no handler is attached yet.
                logHandlerSetting = ioe.toString();
            } catch (Exception ioe) {
                logHandlerSetting = ioe.toString();
            }
        }
        logHandler = new StreamHandler(out, new SimpleFormatter());
        // Both the handler and the logger are set to TRACE, so every AMS level from TRACE upward
        // is published.
        logHandler.setLevel(TRACE);
        amsLogger.setLevel(TRACE);
        amsLogger.addHandler(logHandler);
        if (null != logHandlerSetting) {
            log(ERROR, "AMS failed to open log file: " + logHandlerSetting);
        }
    }

    public static void log(LogLevel level, String msg) {
        amsLogger.log(level, msg);
    }

    private OutputStream getFileStream() throws IOException {
        String fileName = "ams.log";
        String root;
        String url;

        Enumeration roots = FileSystemRegistry.listRoots();

        // With no roots, the IOException makes initLogger fall back to System.out.
        if (!roots.hasMoreElements()) {
            throw new IOException("FileSystem not supported");
        }

        root = (String) roots.nextElement();
        url = "file:///" + root + fileName;

        FileConnection fileConn = (FileConnection) Connector.open(url);

        if (!fileConn.exists()) {
            fileConn.create();
        } else {
            fileConn.truncate(0);
        }

        return fileConn.openOutputStream();
    }

    // A new inner class for AMS-specific Level
    private static class LogLevel extends Level {

        /**
         * Used only by the five level constants above.
         */
        LogLevel(String name, int value) {
            super(name, value);
        }
    }
}
