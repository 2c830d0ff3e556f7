package com.sun.jme.toolkit.vm;

/**
 * SimpleLauncher launches a KVEM session with the given arguments, without the possibility to extend those arguments
 *
 */
public class SimpleLauncher extends AbstractLauncher {

    /**
     * Returned as given, without a copy, so later changes to the array passed in are seen by the
     * launch.
     */
    private transient String[] arguments;

    /**
     * @noinspection UnusedDeclaration
     */
    public void setArguments(String[] arguments) {
        this.arguments = arguments;
    }

    protected String[] arguments() {
        return arguments;
    }
}
