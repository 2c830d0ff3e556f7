package com.sun.jme.toolkit.ueiproxy;

/**
 * This interface provides the abstraction for command elements or commands 
 * given to the program as the program is run. 
 */
public interface CommandHandler 
{

    /**
     * Process a command from either the command line or as 
     * read from the input file.
     * 
     * @param deviceName optional, the name of a device that must be present 
     * based on what indicated in the command file or 
     * command line
     * @param args any arguments to the command
     * @param domain optional, the security domain given with -Xdomain
     * @param opts the run options
     * 
     * @throws UeiProxyException when there is a problem configuring the environment
     *
     */
    public void processCommand(String deviceName, String[] args, String domain, RunOptions opts) throws UeiProxyException;

    /**
     * Get the command associated with this instance of the command 
     * handler
     *
     * @return the command string that will be handled by this instance 
     * of CommandHandler
     */
    public String getCommand();

    /**
     * Get a description of what this command does. The description 
     * should clearly indicate what arguments are expected to the 
     * command and the general effect.
     *
     * @return a description of what this command does 
     */
    public String getCommandDescription();

    /**
     * Adds an example that shows how to use the command to the supplied
     * <code>StringBuilder</code>.
     * 
     * @param exampleNumber the number of the example, from the commands perspective
     * @param sb the <code>StringBuilder</code> to put the commands into, the 
     * commands may put several commands into this <code>StringBuilder</code>
     * 
     * @return the next available exampleNumber
     */
    public int describeExamples(int exampleNumber, StringBuilder sb);
    
    /**
     * Does this command require the device to be specified before it is executed.
     * 
     * @return true if the command should be run in the context of a selected device
     */
    public boolean requiresDeviceName();

    /**
     * Add the parameter passed as a command supported by this command
     *
     * @param newCommand the new command supported by this <code>CommandHandler</code>
     *
     * @return true if the command is successfully added
     */
    public boolean addSupportedCommand(String newCommand);
}
