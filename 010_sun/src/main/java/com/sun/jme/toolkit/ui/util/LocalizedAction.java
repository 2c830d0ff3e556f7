/*
 * Adds resource-key setters to Action, so the name and tooltip come from ToolkitResources lookups.
 */
package com.sun.jme.toolkit.ui.util;

import com.sun.kvem.util.ToolkitResources;

/**
 * A superclass for defining simple Actions
 */
public abstract class LocalizedAction extends Action {

    public void setActionNameProperty( final String property ) {
        // The name goes through ToolkitResources.setLocalizedText rather than setActionName.
        ToolkitResources.setLocalizedText( this, localizedValue( property ) );
    }

    public void setTooltipStringProperty( final String property ) {
        setTooltipString( localizedValue( property ) );
    }
    
    private String localizedValue( final String key ) {
        // Keys are trimmed so surrounding whitespace does not make the lookup miss.
        return ToolkitResources.getString( key.trim() );
    }

}
