/*
 * Label showing a device id formatted into a localized pattern.
 */
package com.sun.jme.toolkit.ui.util;

import com.sun.kvem.util.ToolkitResources;

import java.text.MessageFormat;

import javax.swing.JLabel;

public class DeviceIdLabel extends JLabel {

    public void setDeviceID( final String deviceId ) {
        // The id fills any {0} placeholder in the resource text.
        setText( MessageFormat.format( ToolkitResources.getString( "LABEL.DEVICE.ID" ), deviceId ) );
    }

}
