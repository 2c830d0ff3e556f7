package com.sun.jme.toolkit.ueiproxy;

/** 
 * Interface to provide handling mechanism for strings appearing on the command 
 * line of the JMUEI Proxy interface
 */
public interface ArgumentHandler 
{
	/** 
	 * process a string appearing on the command line
	 * 
	 * @param arg the string to process
	 * @param opts the run options
	 * 
	 * @throws UeiProxyException if there is a problem processing the string
	 */
    public void processArgument(String arg, RunOptions opts) throws UeiProxyException;
    
    /** 
     * Is the parameter passed to processArgument expected by this instance
     * of the interface
     * 
     * @param arg the parameter that appeared on the command line
     * 
     * @return true if this instance of the interface handles the argument
     */
    public boolean handles(String arg);
    
    /**
     * Get a string describing the argument.
     * 
     * @return a string describing the arguments
     */
    public String getArgumentDescription();
}
