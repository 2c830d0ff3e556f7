package com.sun.jme.toolkit.ui.accesspoint.api;

import java.io.Serializable;

/**
 * An access point of the emulated device, as stored in its property directory. The network
 * interface it is connected through is not serialized: it is stored apart, by its id.
 */
public class AccessPoint implements Serializable {

    /**
     * Access points are stored serialized: changing this number makes stored ones fail to read.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    /** The SIM card the access point belongs to; -1 means all of them. */
    private int subscriberId;
    private String name;
    /**
     * A new access point starts available; the other flags start false.
     */
    private boolean available = true;
    private boolean connected;
    private boolean isDefault;
    /**
     * Transient, and field initializers do not run on deserialization: a restored access point
     * holds null here until its owner sets the interface from the stored id.
     */
    private transient NetworkInterfaceSelector networkInterface = NetworkInterfaceSelector.DISCONNECTED;
    private int priority;
    private String serviceType;
    private BearerType bearerType = BearerType.UNKNOWN;
    private NetworkType networkType = NetworkType.UNKNOWN;
    private String httpProxy;
    private String httpsProxy;
    private boolean useHttpProxyAuth;
    private String httpProxyUserName;
    private String httpProxyPassword;
    private int wifiStrength;
    private String wifiSSID;

    /**
     * Takes over every value of another access point, without notifying anyone.
     */
    public void copy(AccessPoint other) {
        // Every field is taken over, the id included, so this object then stands for the same
        // access point. Object values are shared, not duplicated.
        id = other.id;
        subscriberId = other.subscriberId;
        name = other.name;
        available = other.available;
        connected = other.connected;
        isDefault = other.isDefault;
        // Taken over although it is transient; both access points then refer to the same selector.
        networkInterface = other.networkInterface;
        priority = other.priority;
        serviceType = other.serviceType;
        bearerType = other.bearerType;
        networkType = other.networkType;
        httpProxy = other.httpProxy;
        httpsProxy = other.httpsProxy;
        useHttpProxyAuth = other.useHttpProxyAuth;
        httpProxyUserName = other.httpProxyUserName;
        httpProxyPassword = other.httpProxyPassword;
        wifiStrength = other.wifiStrength;
        wifiSSID = other.wifiSSID;
    }

    /** An emulated access point can be made available or unavailable at will. */
    public boolean isAvailableWritable() {
        return true;
    }

    /** An emulated access point can be connected and disconnected at will. */
    public boolean isConnectedWritable() {
        return true;
    }

    public int getId() {
        return id;
    }

    /**
     * The setters check nothing; any value, null included, is stored as given.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(int subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The bean property is "default", read by isDefault and written by setDefault.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public NetworkInterfaceSelector getNetworkInterface() {
        return networkInterface;
    }

    public void setNetworkInterface(NetworkInterfaceSelector networkInterface) {
        this.networkInterface = networkInterface;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public BearerType getBearerType() {
        return bearerType;
    }

    public void setBearerType(BearerType bearerType) {
        this.bearerType = bearerType;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public String getHttpProxy() {
        return httpProxy;
    }

    public void setHttpProxy(String httpProxy) {
        this.httpProxy = httpProxy;
    }

    public String getHttpsProxy() {
        return httpsProxy;
    }

    public void setHttpsProxy(String httpsProxy) {
        this.httpsProxy = httpsProxy;
    }

    public boolean isUseHttpProxyAuth() {
        return useHttpProxyAuth;
    }

    public void setUseHttpProxyAuth(boolean useHttpProxyAuth) {
        this.useHttpProxyAuth = useHttpProxyAuth;
    }

    public String getHttpProxyUserName() {
        return httpProxyUserName;
    }

    public void setHttpProxyUserName(String httpProxyUserName) {
        this.httpProxyUserName = httpProxyUserName;
    }

    public String getHttpProxyPassword() {
        return httpProxyPassword;
    }

    public void setHttpProxyPassword(String httpProxyPassword) {
        this.httpProxyPassword = httpProxyPassword;
    }

    public int getWifiStrength() {
        return wifiStrength;
    }

    public void setWifiStrength(int wifiStrength) {
        this.wifiStrength = wifiStrength;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }
}
