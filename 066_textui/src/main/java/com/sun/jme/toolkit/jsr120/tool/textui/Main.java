package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.WMATool;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The wma-tool: picks the command named by the first argument and lets it
 * parse the arguments (when the objects are created), then runs it against
 * the started tool and ends the process. Bad arguments give exit code 1.
 */
public class Main {

    private List<String> args;

    private AtomicInteger returnCode;

    private CountDownLatch shutdownLatch;

    private WMATool wmaTool;

    private AbstractCommand command;

    public void setArgs(List<String> args) {
        this.args = args;
    }

    public void setReturnCode(AtomicInteger returnCode) {
        this.returnCode = returnCode;
    }

    public void setShutdownLatch(CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }

    public void setWmaTool(WMATool wmaTool) {
        this.wmaTool = wmaTool;
    }

    /**
     * Null for an unknown name.
     */
    private static AbstractCommand createCommand(String name) {
        if ("smssend".equals(name)) {
            return new SmsSend();
        } else if ("mmssend".equals(name)) {
            return new MmsSend();
        } else if ("smsreceive".equals(name)) {
            return new SmsReceive();
        } else if ("receive".equals(name)) {
            return new UniversalReceive();
        }
        return null;
    }

    private static void usage() {
        System.err.println("Usage: wma-tool <command> [arguments]");
        System.err.println("Commands:");
        System.err.println("  smssend     send a text or binary SMS");
        System.err.println("  mmssend     send an MMS");
        System.err.println("  smsreceive  print the SMS that arrive");
        System.err.println("  receive     print the SMS, CBS and MMS that arrive");
        System.err.println("Use wma-tool <command> -h for the command's arguments.");
    }

    /**
     * Leaves command null when the command is missing, unknown or refuses its arguments, and start
     * then sets exit code 1. Asking a command for help also ends with code 1.
     */
    public void create() {
        command = args.isEmpty() ? null : createCommand(args.get(0));
        if (command == null) {
            if (!args.isEmpty()) {
                System.err.println("Unknown command " + args.get(0));
            }
            usage();
        } else if (!command.parseArguments(args)) {
            command = null;
        }
    }

    /**
     * The latch is counted down even when run throws, so whoever waits on it is always released.
     */
    public void start() throws Exception {
        try {
            if (command == null) {
                returnCode.set(1);
            } else {
                command.run(wmaTool);
            }
        } finally {
            shutdownLatch.countDown();
        }
    }
}
