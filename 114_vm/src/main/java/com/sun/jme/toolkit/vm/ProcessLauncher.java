/*
 * Declares operations that add arguments at the front or end of a process's argument list and
 * fetch an output stream for it.
 */
package com.sun.jme.toolkit.vm;

import java.io.OutputStream;
import java.util.Collection;

/**
 * Interface for process launchers that allow arguments adding.
 *
 */
public interface ProcessLauncher {
    void appendArgument(String arg);

    void prependArgument(String arg);

    void appendArguments(Collection<String> args);

    void prependArguments(Collection<String> args);

    OutputStream getOutputStream() throws InterruptedException;
}
