// Stand-in for the device runtime's command-line interface: a command of the shell.
package com.oracle.midp.cli;

public interface Command {
    /** params[0] is the command name, the rest its arguments. */
    void execute(String[] params, OutputWriter out);

    String getCommandName();

    String getHelpMessage();
}
