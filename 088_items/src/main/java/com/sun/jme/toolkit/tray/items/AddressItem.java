/*
 * A tray menu item in the general section that, after start() has run, opens the address dialog on
 * click and brings it in front of other windows. setDeviceAddressManager must be called before
 * start(), because start() builds the dialog once from whatever manager is held at that moment.
 */
package com.sun.jme.toolkit.tray.items;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.tray.IconItem;
import com.sun.jme.toolkit.tray.IconSection;
import com.sun.jme.toolkit.tray.items.ui.AddressDialog;
import com.sun.kvem.util.ToolkitResources;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item that opens the dialog for managing device addresses.
 *
 */
public class AddressItem extends MenuItem implements IconItem {

    private DeviceAddressManager addressManager;
    private AddressDialog addressDialog;
    
    public void start() {
        setLabel(ToolkitResources.getString("TRAY.ADDRESSES"));
        // The dialog is created once here and reused on every click, so a manager set after
        // start() never reaches it.
        addressDialog = new AddressDialog(addressManager);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // If the dialog is already open, setVisible alone may leave it behind other
                // windows, so toFront follows.
                addressDialog.setVisible(true);
                addressDialog.toFront();
            }
        });
    }

    public void setDeviceAddressManager(DeviceAddressManager addressManager) {
        this.addressManager = addressManager;
    }

    public MenuItem getMenuItem() {
        return this;
    }

    public boolean isVisible() {
        return true;
    }

    public IconSection getSection() {
        return IconSection.GENERAL;
    }

    public int getPosition() {
        return 5;
    }

}
