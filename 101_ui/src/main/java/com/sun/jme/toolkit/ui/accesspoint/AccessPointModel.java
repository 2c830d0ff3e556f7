/*
 * Wraps an access point so that each real change to its name, availability, connection or network
 * interface is announced to registered listeners through one shared PropertyChangeSupport. The
 * connection flag and the interface drive each other: selecting a live interface marks the point
 * connected, and disconnecting drops the interface to the disconnected selector.
 */
package com.sun.jme.toolkit.ui.accesspoint;

import com.sun.jme.toolkit.ui.accesspoint.api.AccessPoint;
import com.sun.jme.toolkit.ui.accesspoint.api.NetworkInterfaceSelector;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class AccessPointModel extends AccessPoint {
	
	/**
	 * Excluded from serialization because it is transient.
	 */
	private transient PropertyChangeSupport pcs = new PropertyChangeSupport( this );

    /* (sets name property field) */
	public void setName(String name) {
		String oldName = getName();
		super.setName(name);
		// A null old name still lets the event fire.
		if(oldName != null && oldName.equals(name))
			return;
		pcs.firePropertyChange("name", oldName, name);
	}
	
	/* (sets available property field) */
	public void setAvailable(boolean available) {
		boolean wasAvailable = isAvailable();
		super.setAvailable(available);
		// Compares with the stored value after the superclass call, so no event fires when the
		// stored value did not change.
		if(wasAvailable == isAvailable())
			return;
		pcs.firePropertyChange("available", wasAvailable, available);
	}
	
	/* (sets connected property field) */
	public void setConnected( boolean connected ) {
		boolean wasConnected = isConnected();
		super.setConnected(connected);
		if ( isConnected() && getNetworkInterface() != null && getNetworkInterface().isDisconnected() ) {
        	// Connecting through a disconnected interface asks for one in a dialog; if that
        	// returns false, the flag is reset to false.
        	if ( !AccessPointPanel.selectNetworkInterfaceDialog( this ) ) {
        		super.setConnected(false);
        		pcs.firePropertyChange( "connected", wasConnected, false );
        		return;
        	}
        } else if ( !isConnected() && ( getNetworkInterface() == null || getNetworkInterface().isDisconnected() ) ) {
        	//do nothing
        } else if ( !isConnected() ) {
        	// Re-enters setNetworkInterface; the flag is already false there, so setConnected is
        	// not called again.
        	setNetworkInterface( NetworkInterfaceSelector.DISCONNECTED );
        }
		if(wasConnected == isConnected())
			return;
		pcs.firePropertyChange("connected", wasConnected, connected);
	}
	
	/* (sets network property field) */
	public void setNetworkInterface( NetworkInterfaceSelector NetworkInterfaceSelector ) {
		NetworkInterfaceSelector oldNetworkInterfaceSelector = getNetworkInterface();
		super.setNetworkInterface( NetworkInterfaceSelector );
		// setConnected(true) here cannot open the dialog, because the new interface is not
		// disconnected.
		if ( !getNetworkInterface().isDisconnected() && !isConnected() ) 
			setConnected( true );
		else if ( getNetworkInterface().isDisconnected() && isConnected() )
			setConnected( false );
		// Identity comparison, not equals.
		if ( oldNetworkInterfaceSelector == getNetworkInterface() ) 
			return;
		pcs.firePropertyChange( "network", oldNetworkInterfaceSelector, NetworkInterfaceSelector );
	}
	
	/* (sets the network interface to the default network interface) */
	public void setDefaultNetworkInterface() {
		// Calls the superclass directly, so no event fires and the connected flag is not updated.
		super.setNetworkInterface( NetworkInterfaceSelector.getDefaultNetworkInterface() );
	}
	
	/* add property changed listener */
	public void addPropertyChangeListener( PropertyChangeListener listener ) {
	    pcs.addPropertyChangeListener(listener);
	}
	
	/* remove property change listener */
	public void removePropertyChangeListener( PropertyChangeListener listener ) {
	    pcs.removePropertyChangeListener(listener);
	}	
}
