/*
 * Keeps a mutable list of VM arguments that callers can extend at either end before launch;
 * arguments() copies the list into an array when the worker thread runs.
 */
package com.sun.jme.toolkit.vm;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Launcher starts a VM with an argument list that can be extended before launch.
 *
 */
public class Launcher extends AbstractLauncher implements ProcessLauncher {

    private transient List<String> argList = new ArrayList<String>();

    /**
     * @noinspection UnusedDeclaration
     */
    public void setArguments(String[] args) {
        // Adds to any arguments already present rather than replacing them.
        Collections.addAll(argList, args);
    }

    public OutputStream getOutputStream() throws InterruptedException {
        return null;
    }

    public void appendArgument(String arg) {
        argList.add(arg);
    }

    public void prependArgument(String arg) {
        // Inserted at the front, so repeated single prepends end up in reverse call order.
        argList.add(0, arg);
    }

    public void appendArguments(Collection<String> args) {
        argList.addAll(args);
    }

    public void prependArguments(Collection<String> args) {
        argList.addAll(0, args);
    }

    protected String[] arguments() {
        return argList.toArray(new String[argList.size()]);
    }
}
