/*
 * Wraps one AccessPointModel, delegating each setter to it and exposing it through
 * getAccessPointInfo. The model's change events are re-fired with this proxy as their source, so
 * the server's forwarder can find the proxy's row with indexOf. GUI controls exist only after
 * createGuiControls has run; until then getGuiControls returns null.
 * AccessPointStorage.loadAccessPoints never calls it for other subscribers' access points.
 */
package com.sun.jme.toolkit.ui.accesspoint;

import com.sun.jme.toolkit.ui.accesspoint.api.AccessPoint;
import com.sun.jme.toolkit.ui.accesspoint.api.BearerType;
import com.sun.jme.toolkit.ui.accesspoint.api.NetworkInterfaceSelector;
import com.sun.jme.toolkit.ui.accesspoint.api.NetworkType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

public class DefaultAccessPointGuiProxy implements AccessPointGuiProxy {
    private final AccessPointModel accessPoint = new AccessPointModel();

    private AccessPointControllersPanel guiControls;

    /**
     * Becomes true after the first setConnected call of either value.
     */
    private boolean initialized;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * Keeps the name, values and propagation id but replaces the source with this proxy.
     */
    private final PropertyChangeListener propertyChangeForwarder = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            PropertyChangeEvent pce = new PropertyChangeEvent(DefaultAccessPointGuiProxy.this, evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            pce.setPropagationId(evt.getPropagationId());
            pcs.firePropertyChange(pce);
        }
    };

    public DefaultAccessPointGuiProxy() {
        accessPoint.addPropertyChangeListener(propertyChangeForwarder);
    }

    public void createGuiControls() {
        // Binding hands the model to the panel; calling this again creates and binds a new panel.
        this.guiControls = new AccessPointControllersPanel();
        guiControls.bind(accessPoint);
    }

    /**
     * Only a default, connected access point whose non-null interface is disconnected gets the
     * default network interface; all other states are left unchanged.
     */
    public void initNetworkInterface() {
        if (accessPoint.isDefault()
                && accessPoint.isConnected()
                && accessPoint.getNetworkInterface() != null
                && accessPoint.getNetworkInterface().isDisconnected()) {

            accessPoint.setNetworkInterface(NetworkInterfaceSelector.getDefaultNetworkInterface());
        }
    }

    public boolean init() {
        return true;
    }

    public boolean finish() {
        return true;
    }

    public boolean isAvailableWritable() {
        return accessPoint.isAvailableWritable();
    }

    public boolean isConnectedWritable() {
        return accessPoint.isConnectedWritable();
    }

    public JComponent getGuiControls() {
        return guiControls;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public void setId(int id) {
        accessPoint.setId(id);
    }

    public void setSubscriberId(int id) {
        accessPoint.setSubscriberId(id);
    }

    public void setName(String name) {
        accessPoint.setName(name);
    }

    public void setPriority(int priority) {
        accessPoint.setPriority(priority);
    }

    public void setServiceType(String type) {
        accessPoint.setServiceType(type);
    }

    /**
     * The string is turned into the enum by BearerType.getByString; setNetworkType does the same
     * with NetworkType.getByString.
     */
    public void setBearerType(String type) {
        accessPoint.setBearerType(BearerType.getByString(type));
    }

    public void setNetworkType(String type) {
        accessPoint.setNetworkType(NetworkType.getByString(type));
    }

    public void setHttpProxy(String ip) {
        accessPoint.setHttpProxy(ip);
    }

    public void setHttpsProxy(String ip) {
        accessPoint.setHttpsProxy(ip);
    }

    public void setUseHttpProxyAuth(boolean val) {
        accessPoint.setUseHttpProxyAuth(val);
    }

    public void setHttpProxyUserName(String userName) {
        accessPoint.setHttpProxyUserName(userName);
    }

    public void setHttpProxyPassword(String pwd) {
        accessPoint.setHttpProxyPassword(pwd);
    }

    public void setWifiStrength(int strength) {
        accessPoint.setWifiStrength(strength);
    }

    public void setWifiSSID(String ssid) {
        accessPoint.setWifiSSID(ssid);
    }

    public void setAvailable(boolean val) {
        accessPoint.setAvailable(val);
    }

    /**
     * The default interface is set only on the first call, and only when that call passes true.
     * For example, setConnected(false) followed by setConnected(true) never sets it.
     */
    public void setConnected(boolean val) {
        if (val && !initialized) {
            accessPoint.setDefaultNetworkInterface();
        }
        accessPoint.setConnected(val);
        initialized = true;

    }

    public void setDefault(boolean val) {
        accessPoint.setDefault(val);
    }

    public void setNetworkInterface(NetworkInterfaceSelector networkInterface) {
        accessPoint.setNetworkInterface(networkInterface);
    }

    public AccessPoint getAccessPointInfo() {
        return accessPoint;
    }

}
