/*
 * A JButton whose label comes from a resource key and whose action command identifies it to
 * listeners.
 */
package com.sun.jme.toolkit.ui.about;

import com.sun.kvem.util.ToolkitResources;

import javax.swing.JButton;

public class ResourceButton extends JButton {

    public ResourceButton(String key, String command) {
        ToolkitResources.setLocalizedText(this, ToolkitResources.getString(key));
        setActionCommand(command);
    }
}
