package com.oracle.internalservice.ams;

/**
 * AmsCLIExt interface must be implemented by a subclass and registered with the name of EXT_CLI
 * via ServiceRegistry interface.
 * When extra CLI commands need to be implemented, an instance of AmsCLIExt should be
 * registered and headless AMS will collect the commands added by it.
 * Registry get the commands by two methods. getNumOfCommands() to get total command number.
 * The subclass should return across all the commands associated with itself. Then setup
 * an array in this size of AmsCLIExtCommand to carry the command list. Then getCommandList()
 * is called to fill command interface in the array with matching each command's name and
 * help string with proper execute function.
 * 
 */

public interface AmsCLIExt {
    /*
     * Get the total count of CLI commands
     */
    int getNumOfCommands();

    /*
     * Get the list of CLI commands.
     */
    boolean getCommandList(AmsCLIExtCommand[] arr);
}
