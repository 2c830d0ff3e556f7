/*
 * Check-box menu item whose text and tooltip are looked up by resource key.
 */
package com.sun.jme.toolkit.ui.util;

import com.sun.kvem.util.ToolkitResources;

import javax.swing.JCheckBoxMenuItem;

public class LocalizedCheckBoxMenuItem extends JCheckBoxMenuItem {

    public void setTextProperty( final String property ) {
        ToolkitResources.setLocalizedText( this, localizedValue( property ) );
    }

    public void setTooltipStringProperty( final String property ) {
        setToolTipText( localizedValue( property ) );
    }

    private String localizedValue( final String key ) {
        // Trimming the key lets padded keys still resolve.
        return ToolkitResources.getString( key.trim() );
    }

}
