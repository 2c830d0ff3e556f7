/*
 * Shared base for the receive commands, which print incoming messages until the user presses Enter
 * or a timeout expires. parseArguments reads the -o, -t, -f and -q flags, validates them, and
 * picks a printer: quiet mode uses a QuietMessagePrinter, otherwise a configured
 * BasicMessagePrinter. run registers this object as a tool user and, through the subclass's
 * registerReceiver, as a receiver; the receive callbacks then forward each message to the printer.
 * After the wait ends, run removes itself as a user. Subclasses supply only the command name and
 * which message types to register for.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.CBSReceiver;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MMSReceiver;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SMSReceiver;
import com.sun.jme.toolkit.wmatool.api.WMATool;
import com.sun.jme.toolkit.wmatool.api.WMAToolUser;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

abstract class Receiver extends AbstractCommand implements
        SMSReceiver, CBSReceiver, MMSReceiver, WMAToolUser {

    /**
     * Null when -o is absent. In non-quiet mode it is passed unchanged to setDataDir.
     */
    private String outputDir;

    /**
     * Set by -t. It switches run from waiting for Enter to waiting for the timeout.
     */
    private boolean headless = false;

    /**
     * Timeout in seconds. It stays 0 unless -t is given.
     */
    private int timeout = 0;

    private boolean quiet;

    private boolean textToFiles = false;

    /**
     * Chosen in parseArguments. If it is still null, run prints an error and does nothing.
     */
    private MessagePrinter printer;
    
    /**
     * Command name used in the usage line.
     */
    public abstract String getCommand();
    
    protected void usage(PrintStream out, String msg) {
        if (msg != null) {
            out.println(msg);
        }

        out.println("Usage: wma-tool " + getCommand() + " [-o outputDir] [-t timeout] [-f] [-q]");
        out.println("Options:");
        out.println("  -o <outputDir>: store binary contents to <outputDir>");
        out.println("  -t <timeout>: non-interactive mode, waits only <timeout> seconds for messages");
        out.println("  -f: store also text contents as files instead of printing them");
        out.println("  -q: quiet mode (only reports incoming messages, ignores contents)");
    }
    
    public boolean parseArguments(List<String> argList) {
        String timeoutStr = null;
        int nArgs = argList.size();
        // Flags may come in any order after the command name. A repeated flag overwrites the
        // earlier value.
        for (int argn = 1; argn < nArgs; argn++) {
            String arg = argList.get(argn);
            if (arg.equals("-o")) {
                if (argn == nArgs - 1) {
                    usage("Missing argument for -o");
                    return false;
                }
                // The pre-increment consumes the value, so the loop skips it.
                outputDir = argList.get(++argn);
            } else if (arg.equals("-t")) {
                if (argn == nArgs - 1) {
                    usage("Missing argument for -t");
                    return false;
                }
                try {
                    // The value is only stored here; it is validated after the loop.
                    timeoutStr = argList.get(++argn);
                    headless = true;
                } catch (NumberFormatException e) {
                    usage("Argument of -t is not number");
                    return false;
                }
            } else if (arg.equals("-q")) {
                quiet = true;
            } else if (arg.equals("-f")) {
                textToFiles = true;
            } else if (arg.equals("-h")) {
                help();
                return false;
            } else {
                usage("Unknown argument " + arg);
                return false;
            }
        }

        // Validation happens after the loop, so flag order does not matter. checkTimeout rejects
        // values that are empty, non-numeric or zero.
        try {
            if (timeoutStr != null) {
                Util.checkTimeout(timeoutStr);
                timeout = Integer.parseInt(timeoutStr);
            }
            if (outputDir != null) {
                Util.checkOutputDir(outputDir);
            }
        } catch (IllegalArgumentException e) {
            usage(e.getMessage());
            return false;
        }

        // In quiet mode the -o and -f settings are parsed and validated but not used.
        if (quiet) {
            printer = new QuietMessagePrinter();
        } else {
            BasicMessagePrinter bprinter = new BasicMessagePrinter();
            bprinter.setHeadless(headless);
            bprinter.setTextToFiles(textToFiles);
            try {
                // A failure to set up the data directory aborts the command.
                bprinter.setDataDir(outputDir);
            } catch (IOException e) {
                System.err.println(e.getMessage());
                return false;
            }
            printer = bprinter;
        }

        return true;
    }

    public void receiveSMS(SMS sms) {
        printer.printSMS(sms);
    }

    public void receiveCBS(CBS cbs) {
        printer.printCBS(cbs);
    }

    public void receiveMMS(MMS mms) {
        printer.printMMS(mms);
    }

    /**
     * In headless mode run does not read standard input, so closing it does not shorten the
     * timeout wait.
     */
    public void connectionLost() {
        /* 
         * Closing the standard input ends the wait for <Enter> in run().
         */
        try {
            System.in.close();
        } catch (IOException e) {
            System.err.println("Could not close receiver.");
        }
    }

    public void phoneNumberChanged(String newPhoneNumber) {
    }

    /**
     * Subclasses register this object for the message types they handle.
     */
    protected abstract void registerReceiver(WMATool tool);
    
    public void run(WMATool tool) throws Exception {
        if (printer == null) {
            System.err.println("No printer created.");
            return;
        }
        // The object becomes a tool user before any receiver is registered.
        tool.addUser(this);
        registerReceiver(tool);
        
        if (!headless && !quiet) {
            System.out.println("press <Enter> to exit.");
        }
        
        if (headless) {
            // The timeout is in seconds; for example, -t 5 gives 5000 ms.
            long timeoutMillis = timeout * 1000;
            long terminationTime = System.currentTimeMillis() + timeoutMillis;
            // After an uninterrupted sleep the deadline has passed and the loop ends. After an
            // interrupt, the loop sleeps again for the remaining time.
            while (System.currentTimeMillis() < terminationTime) {
                try {
                    Thread.sleep(timeoutMillis);
                } catch (InterruptedException e) {
                    /* 
                     * Sleep interrupted, recompute timeout and if it is still 
                     * positive, pass through the loop once more.
                     */
                    timeoutMillis = terminationTime - System.currentTimeMillis();
                }
            }
            if (!quiet) {
                System.out.println("Timeout reached.");
            }
        } else {
            // Blocks until one byte arrives, either from Enter or from the stream being closed by
            // connectionLost.
            System.in.read();  
        }
        
        // This runs after either kind of wait ends.
        tool.removeUser(this);
    }

}
