/*
 * Check-box menu item configured through setters and then attached by create.
 */
package com.sun.jme.toolkit.ui.util;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public class CheckboxMenuItem extends JCheckBoxMenuItem {

    protected JMenu parent;
    protected javax.swing.Action itemAction;

    public void setParent( final JMenu parent ) {
        this.parent = parent;
    }

    public void setItemAction( final javax.swing.Action action ) {
        this.itemAction = action;
    }

    /**
     * Needs setParent and setItemAction called beforehand; without a parent this throws
     * NullPointerException.
     */
    public void create() {
        setAction( itemAction );
        parent.add( this );
    }

}
