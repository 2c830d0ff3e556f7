/*
 * Thin Swing action base whose setters store the name, mnemonic, tooltip, accelerator and small
 * icon in the action's key/value table, where buttons and menu items bound to it read them.
 */
package com.sun.jme.toolkit.ui.util;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * A superclass for defining simple Actions
 */
public abstract class Action extends AbstractAction {

    public void setActionName( final String s ) {
        putValue( NAME, s );
    }
    
    public void setMnemonicChar( final String s ) {
        // Only the first character becomes the mnemonic, so an empty string throws
        // StringIndexOutOfBoundsException.
        putValue( MNEMONIC_KEY, new Integer( s.charAt( 0 ) ) );
    }

    public void setTooltipString( final String s ) {
        putValue( SHORT_DESCRIPTION, s );
    }

    public void setAccelerator( final String s ) {
        // KeyStroke.getKeyStroke returns null for an unparsable description, which leaves no
        // accelerator.
        putValue( ACCELERATOR_KEY, KeyStroke.getKeyStroke( s ) );
    }

    public void setSmallIcon( final Icon icon ) {
        putValue( SMALL_ICON, icon );
    }

}
