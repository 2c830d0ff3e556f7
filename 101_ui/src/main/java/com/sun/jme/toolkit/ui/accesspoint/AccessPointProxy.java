package com.sun.jme.toolkit.ui.accesspoint;

import com.sun.jme.toolkit.ui.accesspoint.api.AccessPoint;

import java.beans.PropertyChangeListener;

/**
 * GUI usually represent this data and update it as the state changes. However
 * as the access point info data can be retrieved from other sources (such as
 * remote or policy agent) it has to be accessed via some intermediary.
 */
public interface AccessPointProxy {
    public AccessPoint getAccessPointInfo();
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
}
