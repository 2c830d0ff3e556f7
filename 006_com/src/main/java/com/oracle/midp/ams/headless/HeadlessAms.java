package com.oracle.midp.ams.headless;

import com.oracle.internalservice.ams.AmsCLIExt;
import com.oracle.internalservice.ams.AmsCLIExtCommand;
import com.oracle.midp.cli.CLI;
import com.oracle.midp.cli.Shell;
import com.oracle.serviceprovider.ServiceRegistry;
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
 * Headless MIDlet.
 */
public class HeadlessAms extends MIDlet {
	
    /** property for port the CLI listens on. */
    private static final String LISTEN_PORT_PROP =
            "com.oracle.midp.ams.headless.listening.port";
    /** default port the CLI listens on. */
    private static final int DEFAULT_LISTEN_PORT = 65002;
    /** time (miliseconds) between headless CLI starts and auto start */
    public static final String AUTO_START_DELAY_PROP = "com.oracle.midp.ams.headless.autostart.delaytime";
    /**
     * Cast to int when read as a property default, so delays must fit an int of milliseconds.
     */
    public static final long AUTO_START_DEFAULT_DELAY  = 30*1000; // 30 seconds
    /** time interval (miliseconds) checking auto start */
    public static final long AUTO_START_DEFAULT_INTERVAL  = 500;
    /** Indicator if the CLI is activated when headless AMS started */
    public static final String CLI_ACTIVE_PROP = "com.oracle.midp.ams.headless.cli.activate";

    /** ams.log.handler option: debug messages are shipped to file */
    private static final String LOGHANDLER_KEY = "ams.log.handler";
    private static final String LOGHANDLER_FILE = "file";

    private static final Logger amsLogger;
    private Handler logHandler;
    static {
        amsLogger = Logger.getAnonymousLogger();
    }

    public HeadlessAms() {
    	logHandler = null;
    	
        // Setup the debug logging
        initLogger();
    	// The TCP shell is only created when the property enables it; auto start runs either way.
    	if (getBooleanProperty(CLI_ACTIVE_PROP, false)) {
	        // Setup the command line interface.
	        Shell shell = CLI.createTcpShell(getIntProperty(LISTEN_PORT_PROP, DEFAULT_LISTEN_PORT));
	        
	        // Commands are registered before the shell starts so the first client sees the full
	        // set.
	        registerAMSCommands();
	        
	        try {
	            // A failure to start the shell is ignored so auto start still runs.
	            shell.start();
	        } catch (IOException ignore) {
	        }
    	}

        HeadlessAmsHelper.getInstance().getAutoStarter().startAutoStartMidlets(
        		getIntProperty(AUTO_START_DELAY_PROP, (int)AUTO_START_DEFAULT_DELAY),
        		AUTO_START_DEFAULT_INTERVAL);
    }

    /**
     * Register the AMS commands with the shell.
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

        AmsCLIExt extCLI = null;
        AmsCLIExtCommand[] extCmdList = null;

        try {
        	// A missing EXT_CLI service surfaces as a NullPointerException, caught below, so the
        	// built-in commands still register.
        	extCLI = (AmsCLIExt)ServiceRegistry.getService(
                 "EXT_CLI").start(null);

        	if (extCLI != null) {
        		// The array is sized from the count and then filled by the extension; the loop
        		// trusts it to fill every slot.
        		int count = extCLI.getNumOfCommands();
        		extCmdList = new AmsCLIExtCommand[count];
        		extCLI.getCommandList(extCmdList);
		        for (int i=0; i<count; i++) {
		        	CLI.getRegistry().addCommand(new ExtCommand(extCmdList[i]));
		        }
        	}
        } catch (NullPointerException e) {
        }

        // Registered after extension commands, so they come last in registry order.
        CLI.getRegistry().addCommand(new LogCommand());
        CLI.getRegistry().addCommand(new SysMenuCommand());

    }

    /**
     * Start the MIDlet.
     */
    protected void startApp() throws MIDletStateChangeException {
    	// nothing needed in GUI-less Headless
    }

    /**
     * Notifies the MIDlet that it must shutdown, closing the log handler.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // logHandler is set in the constructor by initLogger, so it is non-null here.
        logHandler.close();
    }

    /**
     * Pause the MIDlet.
     */
    protected void pauseApp() {
    }

    /**
     * Gives the numeric value of the specified property.
     * @param key      <code>String</code> the name of the property
     * @param defValue <code>int</code> default value of the property
     * @return         <code>int</code> value of the property
     * @see Configuration#getIntProperty
     */
    private int getIntProperty(String key, int defValue) {
        return Configuration.getIntProperty(key, defValue);
    }

    /**
     * Convert a from a string to a boolean with different default values.
     *
     * @param key      <code>String</code> the name of the property
     * @param defValue <code>boolean</code> default value of the property
     * @return         <code>boolean</code> value of the property
     * @see Configuration#getBoolProperty
     */
    private boolean getBooleanProperty(String key, boolean defValue)
    {
        return Configuration.getBoolProperty(key, defValue);
    }

    private void initLogger() {
        // Console output is the default and the fallback when the log file cannot be opened.
        OutputStream logStream = System.out;
        String initError = null;

        String option = Configuration.getProperty(LOGHANDLER_KEY);
        if (null != option) {
        	if (option.equals(LOGHANDLER_FILE)) {
	            try {
                       // Any failure opening the file is kept as text and logged once the handler
                       // exists.
                       logStream = getFileStream();
	            } catch (IOException e) {
	                initError = e.toString();
	            } catch (Exception e) {
	                initError = e.toString();
	            }
        	}
        }
        logHandler = new StreamHandler(logStream, new SimpleFormatter());
        // Handler and logger both at TRACE, so every AMS level passes through.
        logHandler.setLevel(TRACE);
        amsLogger.setLevel(TRACE);
        amsLogger.addHandler(logHandler);

        if (null != initError) {
        	// Logged only after the handler is attached, so the error reaches the console stream.
        	amsLogger.log(ERROR, "AMS failed to open log file: " + initError);
        }
    }

    public static void log(LogLevel l, String s) {
        amsLogger.log(l, s);
    }

    private static class LogLevel extends Level {
        LogLevel(String name, int level) {
            super(name, level);
        }
    }
    // AMS log levels mapped onto the logging library levels
    public static final LogLevel CRITICAL = new LogLevel("AMS-CRITICAL", Level.SEVERE.intValue());
    /**
     * AMS levels sit one step below their names: ERROR uses WARNING's value and WARNING uses
     * INFO's.
     */
    public static final LogLevel ERROR = new LogLevel("AMS-ERROR", Level.WARNING.intValue());
    public static final LogLevel WARNING = new LogLevel("AMS-WARNING", Level.INFO.intValue());
    public static final LogLevel INFO = new LogLevel("AMS-INFO", Level.CONFIG.intValue());
    public static final LogLevel TRACE = new LogLevel("AMS-TRACE", Level.FINE.intValue());

    private OutputStream getFileStream() throws IOException {
		OutputStream logStream;
		String filename = "ams.log";

		// Only the first file system root is used.
		Enumeration roots = FileSystemRegistry.listRoots();
		String root;

		if (roots.hasMoreElements()) {
			root = (String)roots.nextElement();
			} else {
			throw new IOException("FileSystem not supported");
		}

		FileConnection fc = (FileConnection)Connector.open("file:///" + root + filename);
		if (!fc.exists()) {// No such file
			fc.create();
			} else {
			// The log is emptied on each start rather than appended to.
			fc.truncate(0); //empty it
		}
		logStream = fc.openOutputStream();
		return logStream;
	}
}
