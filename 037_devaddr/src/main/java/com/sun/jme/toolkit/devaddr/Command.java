package com.sun.jme.toolkit.devaddr;

import com.sun.jme.toolkit.ueiproxy.UeiProxyException;

/**
 * Command line command.
 *
 * Perform the actions corresponding to the specific command.
 */
public interface Command {
    /**
     * Executes the command represented by this {@code Command} instance.
     * @return 0 for success and any other positive number for the exit code
     *         representing an error condition
     * @throws UeiProxyException in case of an unexpected error
     */
    int execute() throws UeiProxyException;
}
