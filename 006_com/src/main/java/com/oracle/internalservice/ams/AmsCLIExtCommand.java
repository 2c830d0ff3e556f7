package com.oracle.internalservice.ams;

/**
 * <code>AmsCLIExtCommand</code>
 *
 * An auxiliary class to help AmsCLIExt to implement new commands.
 * It includes two public data for a new command.
 * First one is the command's name string which will be a key for Command
 * interface. The second is its help message string which is used for
 * help Command. When a user issues the new command, the registry will
 * route it to your own commands execute interface if they match. You can
 * write any logic inside, but you still need to return a non-null String array
 * as result to the registry. If no result feedback to a user, user still
 * need to return a non-null empty String array.
 */

public abstract class AmsCLIExtCommand {
 
    /**
     * Registered under this name; also shown in the help listing.
     */
    public String name;
    public String help;

    /**
     * Must return a non-null array; an empty array means no output.
     */
    public abstract String[] execute(String[] param);
}
