// Stand-in for the device runtime's command-line interface: the shared registry and the shells over it.
package com.oracle.midp.cli;

public final class CLI {
    private static final CommandRegistry REGISTRY = new CommandRegistry();

    private CLI() {
    }

    public static CommandRegistry getRegistry() {
        return REGISTRY;
    }

    public static Shell createTcpShell(int port) {
        return new Shell(port, REGISTRY);
    }
}
