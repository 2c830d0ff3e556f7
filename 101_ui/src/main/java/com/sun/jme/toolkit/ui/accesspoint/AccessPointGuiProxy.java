package com.sun.jme.toolkit.ui.accesspoint;

import javax.swing.JComponent;

/**
 * The class describing basic access point properties and controls which
 * are used in the GUI.
 */
public interface AccessPointGuiProxy extends AccessPointProxy {

    /**
     * @return the AccessPointModel's gui controls
     */
    public JComponent getGuiControls();

    /**
     * @return read of set AccessPointModel's available state
     * component
     */
    public boolean isAvailableWritable();

    /**
     * @return read of set AccessPointModel's connect state
     * component
     */
    public boolean isConnectedWritable();
}
