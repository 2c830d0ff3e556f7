/*
 * Keeps a frame's always-on-top flag in step with a shared state object: start applies the stored
 * flag, and each menu click stores the checkbox's checked state and reapplies it.
 */
package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.toolkit.ui.util.LocalizedAction;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.xml.bind.annotation.XmlTransient;

public class AlwaysOnTopAction extends LocalizedAction {
    protected JFrame frame;

    @XmlTransient
    protected AlwaysOnTopState state;

    public void setState(AlwaysOnTopState state) {
        this.state=state;
    }

    public void setFrame(JFrame frame) {
        this.frame=frame;
    }

    public void start() {
        apply();
    }

    public void actionPerformed(ActionEvent e) {
        // The event source must be a JCheckBoxMenuItem, or this cast throws.
        JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
        state.alwaysOnTop = item.getState();
        apply();
    }

    private void apply() {
        frame.setAlwaysOnTop(state.alwaysOnTop);
    }
}
