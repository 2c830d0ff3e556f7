/*
 * Label whose text is looked up from a trimmed resource key.
 */
package com.sun.jme.toolkit.ui.util;

import com.sun.kvem.util.ToolkitResources;

import javax.swing.JLabel;

public class LocalizedLabel extends JLabel {

    public void setTextProperty( final String property ) {
        ToolkitResources.setLocalizedText( this, ToolkitResources.getString( property.trim() ) );
    }

}
