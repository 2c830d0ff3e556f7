/*
 * Keeps a process-wide registry of access point proxies and answers static queries about them by
 * id. It also notifies table listeners when rows change. The constructor must run once before any
 * static method, because each static method goes through getInstance and gets null until then.
 * There are two lists. The primary list holds the table rows: those proxies get a forwarding
 * listener and fire row events. The additional list is searched by id lookups but fires nothing.
 * Lookups by id search the primary list first and then the additional one. Changes inside a
 * primary proxy are re-fired as IndexedEmbeddedPropertyChangeEvent carrying that proxy's row
 * index.
 */
package com.sun.jme.toolkit.ui.accesspoint;

import com.sun.jme.toolkit.ui.accesspoint.api.AccessPoint;
import com.sun.jme.toolkit.ui.accesspoint.api.BearerType;
import com.sun.jme.toolkit.ui.accesspoint.api.NetworkInterfaceSelector;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class AccessPointProxyServer {

    public static final String ACCESSPOINT_PROXY_PROPERTY = "AccessPointProxy";

    /**
     * Set by the constructor; a second construction throws instead of replacing it.
     */
    private static AccessPointProxyServer INSTANCE;

    /**
     * Only held for the getter and setter below; getSelectedNetworkInterfaceIP does not read it.
     */
    private byte[] defaultNetworkInterfaceIP;

    /**
     * The table rows: list order is the row index used in events and by
     * getAccessPointProxyByIndex. Every entry has propertyChangeForwarder attached while it is in
     * this list.
     */
    private final List<AccessPointProxy> accessPointRegistry = new ArrayList<AccessPointProxy>();

    /**
     * Access points that belong to other subscribers. They have no forwarder, fire no events, and
     * default handling and getAccessPointProxy() ignore them.
     */
    private final List<AccessPointProxy> additionalAccessPointRegistry = new ArrayList<AccessPointProxy>();

    private PropertyChangeListener propertyChangeForwarder = new PropertyChangeForwarder();

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    private final static Logger LOGGER = Logger.getLogger(AccessPointProxyServer.class);

    public static AccessPointProxyServer getInstance() {
        return INSTANCE;
    }

    public AccessPointProxyServer() {
        if (INSTANCE != null)
            throw new IllegalStateException("Instance of " + AccessPointProxyServer.class.getSimpleName() + " already exists");
        INSTANCE = this;
    }

    public void start() {
    }

    public static int[] getAllIds() {
        return getInstance().getAccessPointIds();
    }

    /**
     * Encodes one access point as big-endian bytes in this order: id, priority, name, bearer id,
     * network type id, service type, proxy-auth flag as one byte, proxy, user name and password.
     * Each string is a 4-byte length and then 2 bytes per char. For example, name "AP" takes 4 + 4
     * = 8 bytes. An id of -1 selects the default access point. Any Throwable, including the
     * NullPointerException from an unknown id, yields an empty array.
     */
    public static byte[] getInfo(int id) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        JavacallDataOutputStream dos = new JavacallDataOutputStream(baos);
        try {
            AccessPoint info = getInstance().getAccessPointProxy(id).getAccessPointInfo();
            dos.writeInt(info.getId());
            dos.writeInt(info.getPriority());
            dos.writeString(info.getName());
            dos.writeInt(info.getBearerType().getId());
            dos.writeInt(info.getNetworkType().getId());
            dos.writeString(info.getServiceType());
            dos.writeBoolean(info.isUseHttpProxyAuth());
            dos.writeString(info.getHttpProxy());
            dos.writeString(info.getHttpProxyUserName());
            dos.writeString(info.getHttpProxyPassword());
            dos.flush();
            return baos.toByteArray();
        }
        catch (Throwable e) {
            return new byte[0];
        }
    }

    /**
     * Adds a length-prefixed string write, where the length counts chars rather than bytes.
     */
    static class JavacallDataOutputStream extends DataOutputStream {
        public JavacallDataOutputStream(ByteArrayOutputStream out) {
            super(out);
        }

        public void writeString(String str) throws IOException {
            // A null string is written as length 0 with no chars, so on the wire it looks the same
            // as an empty string.
            if (str == null) {
                writeInt(0);
            } else {
                writeInt(str.length());
                writeChars(str);
            }
        }
    }

    /**
     * Same length-and-chars layout as JavacallDataOutputStream.writeString, but s must be
     * non-null.
     */
    private static void writeString(DataOutputStream dos, String s) throws IOException {

        dos.writeInt(s.length());
        dos.writeChars(s);
    }

    /**
     * An unknown id makes getAccessPointProxy return null, so this throws NullPointerException; -1
     * reads the default access point.
     */
    public static boolean isAvailable(int accessPointId) {
        return getInstance().getAccessPointProxy(accessPointId).getAccessPointInfo().isAvailable();
    }

    public static boolean isConnected(int accessPointId) {
        return getInstance().getAccessPointProxy(accessPointId).getAccessPointInfo().isConnected();
    }

    public static String getWifiSSID(int accessPointId) {
        AccessPoint accessPoint = getInstance().getAccessPointProxy(accessPointId).getAccessPointInfo();
        // Non-WIFI bearers give null, and getWifiSignalLevel below gives -1 for them, whatever
        // fields are stored.
        if (accessPoint.getBearerType() == BearerType.WIFI)
            return accessPoint.getWifiSSID();
        return null;
    }

    public static int getWifiSignalLevel(int accessPointId) {
        AccessPoint accessPoint = getInstance().getAccessPointProxy(accessPointId).getAccessPointInfo();
        if (accessPoint.getBearerType() == BearerType.WIFI)
            return accessPoint.getWifiStrength();
        return -1;
    }

    public static int getMaxNumbersOfSubscribers() {
        return getInstance().getMaxNumbersOfSubscribers_();
    }

    public static byte[] getNetworkInterfaceIP(int accessPointIdOrDisconnected, int socketFamily) {
        return getInstance().getSelectedNetworkInterfaceIP(accessPointIdOrDisconnected, socketFamily);
    }

    /**
     * Ids come out in lookup order: primary list first, then the additional list.
     */
    public static int[] getAccessPointsForSubscriber(int subscriberId) {
        List<AccessPointProxy> list = getInstance().getAccessPointsForSubscriber_(subscriberId);
        final int[] ints = new int[list.size()];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = list.get(i).getAccessPointInfo().getId();
        }
        return ints;
    }

    /**
     * Counts distinct subscriber ids over both lists. For example, subscriber ids 1, 1, 2 and -1
     * give 2.
     */
    int getMaxNumbersOfSubscribers_() {
        Set<Integer> subscriberIds = new HashSet<Integer>();
        List<AccessPointProxy> accessPointRegistries = new ArrayList<AccessPointProxy>();
        accessPointRegistries.addAll(accessPointRegistry);
        accessPointRegistries.addAll(additionalAccessPointRegistry);

        for (AccessPointProxy accessPointProxy : accessPointRegistries) {
            // -1 marks an access point shared by all subscribers
            if(accessPointProxy.getAccessPointInfo().getSubscriberId() != -1)
                subscriberIds.add(accessPointProxy.getAccessPointInfo().getSubscriberId());
        }
        return subscriberIds.size();
    }

    /**
     * An access point is kept only if it belongs to the subscriber or is shared, and its bearer is
     * CSD or PSD; bearers such as WIFI are left out.
     */
    private List<AccessPointProxy> getAccessPointsForSubscriber_(int subscriberId) {
        List<AccessPointProxy> accessPointRegistries = new ArrayList<AccessPointProxy>();
        accessPointRegistries.addAll(accessPointRegistry);
        accessPointRegistries.addAll(additionalAccessPointRegistry);
        List<AccessPointProxy> result = new ArrayList<AccessPointProxy>();
        for (AccessPointProxy accessPointProxy : accessPointRegistries) {
            if((accessPointProxy.getAccessPointInfo().getSubscriberId() == subscriberId || accessPointProxy.getAccessPointInfo().getSubscriberId() == -1)
              && (accessPointProxy.getAccessPointInfo().getBearerType().equals(BearerType.CSD) || accessPointProxy.getAccessPointInfo().getBearerType().equals(BearerType.PSD) )){
                result.add(accessPointProxy);
            }
        }
        return result;
    }

    public boolean findAccessPointByName(String name, AccessPointModel accessPoint) {
        List<AccessPointProxy> accessPointRegistries = new ArrayList<AccessPointProxy>();
        accessPointRegistries.addAll(accessPointRegistry);
        accessPointRegistries.addAll(additionalAccessPointRegistry);
        for (AccessPointProxy accessPointProxy : accessPointRegistries) {
            // The identity check skips the model being edited, so keeping its own name is not
            // reported as a duplicate.
            if (accessPoint != accessPointProxy.getAccessPointInfo() && accessPointProxy.getAccessPointInfo().getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new array of the primary list only; AccessPointStorage.storeAccessPoints writes
     * only what this returns.
     */
    public AccessPointProxy[] getAccessPointProxy() {
        return accessPointRegistry.toArray(new AccessPointProxy[accessPointRegistry.size()]);
    }

    private AccessPointProxy getAccessPointProxy(int id) {
        // -1 resolves to the default access point; otherwise the first match by id in either list
        // wins, and null means not found.
        if (id == -1)
            return getDefaultAccessPointProxy();

        List<AccessPointProxy> accessPointRegistries = new ArrayList<AccessPointProxy>();
        accessPointRegistries.addAll(accessPointRegistry);
        accessPointRegistries.addAll(additionalAccessPointRegistry);

        for (AccessPointProxy accessPointProxy : accessPointRegistries) {
            if (accessPointProxy.getAccessPointInfo().getId() == id) {
                return accessPointProxy;
            }
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..size-1; indexes match the table rows.
     */
    public AccessPointProxy getAccessPointProxyByIndex(int index) {
        return accessPointRegistry.get(index);
    }

    public AccessPointProxy getDefaultAccessPointProxy() {
        // Only the primary list is searched, so an additional access point is never the default;
        // null when no row is flagged.
        for (AccessPointProxy accessPointProxy : accessPointRegistry) {
            if (accessPointProxy.getAccessPointInfo().isDefault()) {
                return accessPointProxy;
            }
        }
        return null;
    }

    /**
     * Sets default accessPoint. In case, if previous default was exist it cancels this flag
     *
     * @param id sets this accessPoint id as default
     */
    public void setDefaultAccessPoint(int id) {
        // Every row's flag is rewritten, so at most one row with that id ends up default, and an
        // id that matches no row clears them all.
        for (AccessPointProxy accessPointProxy : accessPointRegistry) {
            AccessPoint accessPoint = accessPointProxy.getAccessPointInfo();
            accessPoint.setDefault(accessPoint.getId() == id);
        }
    }

    /**
     * Starts at 0, so it returns 0 for empty lists or all-negative ids. For example, primary ids 3
     * and 7 plus additional id 5 give 7.
     */
    public int getMaxId() {
        int maxId = 0;
        for (AccessPointProxy accessPointProxy : accessPointRegistry) {
            int id = accessPointProxy.getAccessPointInfo().getId();
            if (maxId < id)
                maxId = id;
        }
        for (AccessPointProxy accessPointProxy : additionalAccessPointRegistry) {
            int id = accessPointProxy.getAccessPointInfo().getId();
            if (maxId < id)
                maxId = id;
        }
        return maxId;
    }

    private int[] getAccessPointIds() {
        // An empty primary list gives no ids even when the additional list has entries.
        if (accessPointRegistry.isEmpty())
            return new int[0];

        List<AccessPointProxy> accessPointRegistries = new ArrayList<AccessPointProxy>();
        accessPointRegistries.addAll(accessPointRegistry);
        accessPointRegistries.addAll(additionalAccessPointRegistry);

        AccessPointProxy[] proxies = accessPointRegistries.toArray(new AccessPointProxy[accessPointRegistries.size()]);
        int[] ints = new int[proxies.length];
        for (int i = 0; i < proxies.length; i++) {
            ints[i] = proxies[i].getAccessPointInfo().getId();
        }
        return ints;
    }

    public void updateTable() {
        // ALL_ROWS_UPDATE with index -1 asks listeners to refresh the whole table. ROW_ADD and
        // ROW_REMOVE signal an insert and a remove at an index.
        pcs.firePropertyChange(new TablePropertyChangeEvent(this, ACCESSPOINT_PROXY_PROPERTY, TablePropertyChangeEvent.ALL_ROWS_UPDATE, -1));
    }

    public void addAccessPointProxy(AccessPointProxy accessPointProxy) {
        // The forwarder is attached before the add, and the event's index is the new last row.
        accessPointProxy.addPropertyChangeListener(propertyChangeForwarder);
        accessPointRegistry.add(accessPointProxy);
        pcs.firePropertyChange(new TablePropertyChangeEvent(this, ACCESSPOINT_PROXY_PROPERTY, TablePropertyChangeEvent.ROW_ADD, accessPointRegistry.size() - 1));
    }

    public void addAdditionalAccessPointProxy(AccessPointProxy accessPointProxy) {
        additionalAccessPointRegistry.add(accessPointProxy);
    }

    public void removeAccessPointProxy(int index) {
        // Out-of-range indexes are ignored silently, with no event.
        if (0 > index || accessPointRegistry.size() <= index)
            return;
        AccessPointProxy accessPointProxy = accessPointRegistry.get(index);
        accessPointProxy.removePropertyChangeListener(propertyChangeForwarder);
        // Removes by object, since the index was already resolved above.
        accessPointRegistry.remove(accessPointProxy);

        // If the removed row was the default, the new first row becomes default, so a default
        // remains while any row is left. This happens before the event, so listeners see the new
        // default.
        if (accessPointProxy.getAccessPointInfo().isDefault()) {
            int newDefaultIndex = 0;
            if (newDefaultIndex < accessPointRegistry.size()) {
                setDefaultAccessPoint(accessPointRegistry.get(newDefaultIndex).getAccessPointInfo().getId());
            }
        }
        // The event carries the index the row had before removal.
        pcs.firePropertyChange(new TablePropertyChangeEvent(this, ACCESSPOINT_PROXY_PROPERTY, TablePropertyChangeEvent.ROW_REMOVE, index));
    }

    public void removeAccessPoints() {
        // Removing from the end keeps the lower indexes valid, and each removal fires its own
        // ROW_REMOVE.
        for (int i = accessPointRegistry.size() - 1; 0 <= i; i--) {
            removeAccessPointProxy(i);
        }
        // Additional access points are dropped without any event.
        additionalAccessPointRegistry.clear();
        // A catch-all event with no property name and no values.
        pcs.firePropertyChange(new PropertyChangeEvent(this, null, null, null));
    }

    public byte[] getDefaultNetworkInterfaceIP() {
        return defaultNetworkInterfaceIP;
    }

    public void setDefaultNetworkInterfaceIP(byte[] defaultNetworkInterfaceIP) {
        this.defaultNetworkInterfaceIP = defaultNetworkInterfaceIP;
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public byte[] getSelectedNetworkInterfaceIP(int accessPointIdOrDisconnected, int socketFamily) {
        AccessPointProxy proxy;
        // With -1 the default proxy is used; null is returned when no proxy matches.
        if (accessPointIdOrDisconnected == -1)
            proxy = getDefaultAccessPointProxy();
        else
            proxy = getAccessPointProxy(accessPointIdOrDisconnected);
        if (proxy != null) {
            AccessPoint accessPoint = proxy.getAccessPointInfo();
            NetworkInterfaceSelector ni = accessPoint.getNetworkInterface();
            // A disconnected interface triggers AccessPointPanel.selectNetworkInterfaceDialog, and
            // the interface is read again afterwards because that call may replace it.
            if (ni.isDisconnected()) {
                AccessPointPanel.selectNetworkInterfaceDialog(accessPoint);
                ni = accessPoint.getNetworkInterface();
            }
            return ni.getIP(socketFamily);
        }
        return null;
    }

    /**
     * Attached to each primary proxy. The source is the proxy itself because
     * DefaultAccessPointGuiProxy re-sources its events, and indexOf gives its row, or -1 if it is
     * no longer in the primary list.
     */
    class PropertyChangeForwarder implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            IndexedEmbeddedPropertyChangeEvent pce = new IndexedEmbeddedPropertyChangeEvent(AccessPointProxyServer.this, ACCESSPOINT_PROXY_PROPERTY, accessPointRegistry.indexOf(event.getSource()), event);
            pcs.firePropertyChange(pce);
        }
    }
}
