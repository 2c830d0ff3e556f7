// Stand-in for the device runtime's command-line interface: the commands the shells know, by name.
package com.oracle.midp.cli;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandRegistry {
    private final Map<String, Command> commands = new LinkedHashMap<>();

    public synchronized void addCommand(Command command) {
        commands.put(command.getCommandName(), command);
    }

    synchronized Command getCommand(String name) {
        return commands.get(name);
    }

    synchronized Command[] getCommands() {
        return commands.values().toArray(new Command[0]);
    }
}
