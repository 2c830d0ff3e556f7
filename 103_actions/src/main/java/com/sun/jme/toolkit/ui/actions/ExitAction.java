package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.toolkit.ui.util.LocalizedAction;

import java.awt.event.ActionEvent;
import java.io.Closeable;
import java.io.IOException;

/**
 * This action allows the exiting of the application it is running in.
 */
public class ExitAction extends LocalizedAction {

    /**
     * Set through setApplication; actionPerformed calls close on it directly, so it must be set
     * before the action fires.
     */
    protected Closeable application;

    public void setApplication(Closeable application) {
        this.application = application;
    }

    public void actionPerformed(ActionEvent ev) {
        try {
            // An IOException from close is swallowed, so the action gives no signal when exiting
            // fails.
            application.close();
        } catch (IOException e) {
            // Well, we tried!
        }
    }
}
