package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.WMATool;

import java.io.PrintStream;
import java.util.List;

/**
 * A command of the wma-tool: it parses its arguments (the first one is the
 * command name), then runs against the tool.
 */
abstract class AbstractCommand {

    /**
     * Prints the command's usage to out; msg is the error, and help passes null.
     */
    protected abstract void usage(PrintStream out, String msg);

    /**
     * Prints the error and the usage to the standard error.
     */
    protected void usage(String msg) {
        usage(System.err, msg);
    }

    /**
     * Prints the usage with no error to the standard output.
     */
    protected void help() {
        usage(System.out, null);
    }

    /**
     * @return false if the command must not run; the usage or help is printed
     */
    public abstract boolean parseArguments(List<String> argList);

    /**
     * Main calls this only after parseArguments returned true.
     */
    public abstract void run(WMATool tool) throws Exception;
}
