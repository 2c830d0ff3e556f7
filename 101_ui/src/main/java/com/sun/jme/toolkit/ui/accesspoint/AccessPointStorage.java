/*
 * Saves and restores access points on disk under one root directory. Each access point is a
 * Java-serialized AccessPoint in a file named "accesspoints." plus its id. A shared properties
 * file maps "network_interface." plus the id to a network interface id. setRootDirectory must be
 * called first, since every path is built from rootDir. storeAccessPoints writes out the server's
 * primary list. loadAccessPoints clears the server and rebuilds it from the given files, putting
 * the given subscriber's and shared access points in the primary list with GUI controls and all
 * others in the additional list.
 */
package com.sun.jme.toolkit.ui.accesspoint;

import com.sun.jme.toolkit.ui.accesspoint.api.AccessPoint;
import com.sun.jme.toolkit.ui.accesspoint.api.NetworkInterfaceSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class AccessPointStorage {
    public static final String FILE_NAME = "accesspoints";
    public static final String PROPERTY_NETWORK_INTERFACE = "network_interface";

    private static File rootDir;

    private final static Logger LOGGER = Logger.getLogger(AccessPointStorage.class);

    /**
     * Creates the directory, including parents, if it is missing.
     */
    public static void setRootDirectory(File rootDir) {
        AccessPointStorage.rootDir = rootDir;
        if (!AccessPointStorage.rootDir.exists()) {
            AccessPointStorage.rootDir.mkdirs();
        }
    }

    public static File[] getPropertyFiles() {
        // Matches by prefix "accesspoints", so the "properties.common" file is not included.
        // listFiles returns null if rootDir cannot be listed.
        return rootDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith(FILE_NAME);
            }
        });
    }

    private static String getFileName(int accessPointId) {
        return FILE_NAME + "." + accessPointId;
    }

    private static File getPropertyFile() {
        return new File(rootDir, "properties.common");
    }

    private static String getPropertyNetworkInterfaceName(int accessPointId) {
        return PROPERTY_NETWORK_INTERFACE + "." + accessPointId;
    }

    public static File getFile(int accessPointId) {
        return new File(rootDir, getFileName(accessPointId));
    }

    /**
     * Overwrites the file for this id; an IOException is logged, not rethrown.
     */
    public static void store(AccessPoint accessPoint) {
        try {
            File file = getFile(accessPoint.getId());
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
            // Copying into a fresh AccessPoint makes the file hold that plain type rather than the
            // caller's runtime type, such as the AccessPointModel held by
            // DefaultAccessPointGuiProxy.
            AccessPoint annotatedObject = new AccessPoint();
            annotatedObject.copy(accessPoint);
            oos.writeObject(annotatedObject);
            oos.close();
        }
        catch (IOException e) {
            LOGGER.error("[ap store] Exception during access point storing: " + accessPoint.getId(), e);
        }
    }

    /**
     * Only the primary list is written. The properties file is rebuilt from scratch, so interface
     * entries for access points not in that list are dropped.
     */
    public static void storeAccessPoints() {
        Properties properties = new Properties();

        for (AccessPointProxy accessPointProxy : AccessPointProxyServer.getInstance().getAccessPointProxy()) {
            AccessPoint accessPoint = accessPointProxy.getAccessPointInfo();
            AccessPointStorage.store(accessPoint);
            NetworkInterfaceSelector networkInterface = accessPoint.getNetworkInterface();
            // An access point with no interface gets no entry, and loading then treats it as
            // DISCONNECTED.
            if (networkInterface != null) {
                int id = networkInterface.getId();
                properties.put(AccessPointStorage.getPropertyNetworkInterfaceName(accessPoint.getId()), Integer.toString(id));
            }
        }
        storeProperties(properties);
    }

    private static void storeProperties(Properties properties) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(AccessPointStorage.getPropertyFile());
            properties.store(out, null);
        }
        catch (Exception e) {
            LOGGER.error("[access points] Unable to store properties to : " + AccessPointStorage.getPropertyFile(), e);
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception e) {
                    // ignore exception
                }
            }
        }
    }

    /**
     * A missing file gives empty properties, and a load error is logged and returns whatever was
     * read before it.
     */
    public static Properties loadProperties() {
        FileInputStream in = null;
        Properties properties = new Properties();
        try {
            File file = AccessPointStorage.getPropertyFile();
            if (file.exists()) {
                in = new FileInputStream(file);
                properties.load(in);
            }
        }
        catch (Exception e) {
            LOGGER.error("[access points] Unable to load properties for access point: " + AccessPointStorage.getPropertyFile(), e);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                    // ignore exception
                }
            }
        }
        return properties;
    }

    /**
     * Returns null when the file is missing or cannot be read or deserialized.
     */
    public static AccessPoint load(int accessPointId) {
        LOGGER.info("[access points storage] load access point: " + accessPointId);
        FileInputStream in = null;
        AccessPoint annotatedObject = null;
        try {
            File file = AccessPointStorage.getFile(accessPointId);
            if (file.exists()) {
                in = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(in);
                annotatedObject = (AccessPoint) ois.readObject();
            }
        }
        catch (Exception e) {
            LOGGER.error("[access points] Unable to load properties for access point: " + accessPointId, e);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                    // ignore exception
                }
            }
        }
        return annotatedObject;
    }

    public static void loadAccessPoints(File[] files, int subscriberId) {
        Properties properties = AccessPointStorage.loadProperties();
        AccessPointProxyServer instance = AccessPointProxyServer.getInstance();
        // Clears both server lists first, firing a ROW_REMOVE for each primary row.
        instance.removeAccessPoints();

        for (File file : files) {
            String fileName = file.getName();
            // The id is the text after the first dot: "accesspoints.12" gives 12. A name with no
            // dot parses the whole name and fails, and that file is logged and skipped.
            String accessPointIdString = fileName.substring(fileName.indexOf('.') + 1, fileName.length());
            try {
                int accessPointId = Integer.parseInt(accessPointIdString);
                AccessPoint accessPoint = AccessPointStorage.load(accessPointId);
                NetworkInterfaceSelector networkInterfaceSelector = getNetworkInterface(accessPointId, properties);
                // A null from load makes this line throw, so the catch below logs and skips that
                // file.
                accessPoint.setNetworkInterface(networkInterfaceSelector);
                DefaultAccessPointGuiProxy proxy = new DefaultAccessPointGuiProxy();
                // Connected is set on the fresh proxy before copy, so its one-time connect setup
                // runs here; it is true when the saved interface id resolved to something other
                // than DISCONNECTED.
                proxy.setConnected(networkInterfaceSelector != NetworkInterfaceSelector.DISCONNECTED);
                proxy.getAccessPointInfo().copy(accessPoint);
                proxy.initNetworkInterface();

                // -1 marks an access point shared by all subscribers
                if (accessPoint.getSubscriberId() == subscriberId || accessPoint.getSubscriberId() == -1) {
                    proxy.createGuiControls();
                    instance.addAccessPointProxy(proxy);
                    // A full-table refresh is fired after each added row.
                    instance.updateTable();
                } else {
                    instance.addAdditionalAccessPointProxy(proxy);
                }
            }
            catch (Exception e) {
                LOGGER.error("[access point] unable to parse access point id: '" + accessPointIdString + "'", e);
            }
        }
    }

    /**
     * Deletes only the access point file; its entry in the properties file stays until the next
     * storeAccessPoints.
     */
    public static void remove(int accessPointId) {
        File file = getFile(accessPointId);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A missing key or an unparsable or unknown id yields DISCONNECTED.
     */
    private static NetworkInterfaceSelector getNetworkInterface(int accessPointId, Properties properties) {
        String value = properties.getProperty(getPropertyNetworkInterfaceName(accessPointId));
        if (value != null) {
            try {
                return NetworkInterfaceSelector.getNetworkInterface(Integer.parseInt(value));
            }
            catch (Exception e) {
                // ignore exception, because after exception  NetworkInterfaceSelector.DISCONNECTED will be return
            }
        }
        return NetworkInterfaceSelector.DISCONNECTED;
    }
}
