package com.sun.jme.emulator.cldc;

import com.sun.jme.emulator.generic.AbstractArgumentParser;
import com.sun.jme.toolkit.util.net.SocketLocator;
import com.sun.jme.toolkit.util.propstrparser.PropStringParser;
import com.sun.jme.toolkit.vm.ProcessLauncher;

import java.util.ArrayList;
import java.util.List;

import kdp.KDP;

import org.apache.log4j.Logger;

/**
 * Turns emulator command-line arguments into arguments for the launched VM. It records the stdout,
 * stderr and JDWP ports and sets up the debug proxy when a KDP option is present.
 */
public class ArgumentsParser extends AbstractArgumentParser {

    private static final Logger LOGGER =
            Logger.getLogger(ArgumentsParser.class);

    /**
     * Stays -1 when the option is absent, has no value, or its value is not an integer.
     */
    private int stdoutPortNumber = -1;

    private int stderrPortNumber = -1;

    private int jdwpPortNumber = -1;

    private ProcessLauncher launcher;

    private KDP debugProxy;

    /** Default port number for debugger */
    private static final int DEFAULT_DEBUGGER_PORT = 2800;

    /** Default port number for JDWP */
    private static final int DEFAULT_JDWP_PORT = 5086;

    /**
     * setter function - set the ProcessLauncher object
     * @param launcher - the process launcher
     */
    public void setLauncher(ProcessLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * setter function - set the KDP object
     * @param debugProxy - the debug proxy
     */
    public void setDebugProxy(KDP debugProxy) {
        this.debugProxy = debugProxy;
    }


    /**
     * The launcher must be set before this is called. The debug proxy must also be set if any
     * argument starts with "-XrunKDP:". Null entries are skipped. Unrecognized arguments are
     * passed on unchanged and keep their order.
     */
    public void processArguments(final String[] args) {
        // Parse arguments
        List list = new ArrayList();

        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                continue;
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Processing argument " + args[i]);
            }
            // A return value greater than i means the processor handled this argument, so it is
            // dropped from the list.
            if (xdeviceidArgumentProcessor != null &&
                    (xdeviceidArgumentProcessor.process(args, i) > i)) {
                continue;
            }
            if (xminimizedArgumentProcessor != null &&
                    (xminimizedArgumentProcessor.process(args, i) > i)) {
                continue;
            }
            if (args[i].equals("-stdoutport")) {
                // An option given as the last argument has no value, so it is dropped and the port
                // is left unchanged.
                if (i + 1 < args.length) {
                    i++;
                    // A non-numeric value is still forwarded to the VM as given, but the recorded
                    // port becomes -1.
                    stdoutPortNumber = parseInt(args[i], -1);
                    list.add("-stdoutport");
                    list.add(args[i]);
                }
            } else if (args[i].equals("-stderrport")) {
                if (i + 1 < args.length) {
                    i++;
                    stderrPortNumber = parseInt(args[i], -1);
                    list.add("-stderrport");
                    list.add(args[i]);
                }
            } else if (args[i].startsWith("-XrunKDP:")) {
                // Debugger arg
                PropStringParser propParser = PropStringParser.createInstance(
                        args[i].substring("-XrunKDP:".length()));
                // The VM never receives the KDP option itself. The JDWP port comes from its "port"
                // property and defaults to 5086.
                jdwpPortNumber = propParser.getIntValue(
                        "port", DEFAULT_JDWP_PORT);
                SocketLocator socketLocator = new SocketLocator();
                int kdwpPort = socketLocator.findFreePort(
                        DEFAULT_DEBUGGER_PORT);
                debugProxy.setKvmHost("127.0.0.1");
                debugProxy.setJdwpPort(jdwpPortNumber);
                debugProxy.setKdwpPort(kdwpPort);
                list.add("-debugger");
                list.add("-port");
                list.add(Integer.toString(kdwpPort));
            } else {
                // Add the argument back to the list without modification
                list.add(args[i]);
            }
        }

        // The translated arguments are appended first, and then "--" is prepended.
        launcher.appendArguments(list);
        launcher.prependArgument("--");

    }

    /**
     *
     * @return the stdout port number as an integer
     */
    public int getStdoutPortNumber() {
        return stdoutPortNumber;
    }

    /**
     *
     * @return the stderr port number as an integer
     */
    public int getStderrPortNumber() {
        return stderrPortNumber;
    }

    /**
     *
     * @return the JDWP port number as an integer
     */
    public int getJdwpPortNumber() {
        return jdwpPortNumber;
    }

    /**
     * Return the integer from the String or defaultValue if String could not
     * be converted to integer.
     * @param integerString - a String to be converted to integer
     * @param defaultValue - the default value to return
     * @return int - the integer from the String or defaultValue if
     * String could not be converted to integer
     */
    private static int parseInt(String integerString, int defaultValue) {
        try {
            return Integer.parseInt(integerString);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }


}
