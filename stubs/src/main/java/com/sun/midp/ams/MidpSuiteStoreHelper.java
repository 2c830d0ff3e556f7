// Stand-in for the device runtime's suite store: suite <id> is the folder <suitestore.dir>/<id> with suite.jar and suite.properties.
package com.sun.midp.ams;

import com.sun.midp.main.Configuration;
import com.sun.midp.midletsuite.StorageActionListener;
import com.sun.midp.midletsuite.SuiteProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MidpSuiteStoreHelper {
    private static final String JAR = "suite.jar";
    private static final String PROPERTIES = "suite.properties";

    static File getStoreRoot() {
        String dir = Configuration.getProperty("suitestore.dir");
        return new File(dir == null ? "appdb" : dir);
    }

    public static File getSuiteJar(int suiteId) {
        return new File(new File(getStoreRoot(), String.valueOf(suiteId)), JAR);
    }

    /** Returns the id of the suite of that vendor and name, 0 when none is installed. */
    public int getSuiteID(String vendor, String name) {
        for (SuiteProperties p : getInstalledSuites()) {
            if (vendor.equals(p.getProperty("MIDlet-Vendor")) && name.equals(p.getProperty("MIDlet-Name"))) {
                return p.getSuiteId();
            }
        }
        return 0;
    }

    public SuiteProperties[] getInstalledSuites() {
        List<SuiteProperties> suites = new ArrayList<>();
        for (int id : ids()) {
            SuiteProperties p = getSuiteProperty(id);
            if (p != null) {
                suites.add(p);
            }
        }
        return suites.toArray(new SuiteProperties[0]);
    }

    public static synchronized SuiteProperties getSuiteProperty(int suiteId) {
        File file = new File(getSuiteJar(suiteId).getParentFile(), PROPERTIES);
        if (!file.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        return new SuiteProperties(suiteId, p);
    }

    /** Stores the suite under the id of the installed suite of the same vendor and name, else a new id. */
    public static synchronized int storeSuite(Properties attributes, byte[] jar) throws IOException {
        int id = new MidpSuiteStoreHelper().getSuiteID(attributes.getProperty("MIDlet-Vendor"),
                attributes.getProperty("MIDlet-Name"));
        if (id == 0) {
            for (int i : ids()) {
                id = Math.max(id, i);
            }
            id++;
        }
        File jarFile = getSuiteJar(id);
        jarFile.getParentFile().mkdirs();
        Files.write(jarFile.toPath(), jar);
        save(id, attributes);
        return id;
    }

    public void setSuiteProperty(int suiteId, String key, String value) throws IOException {
        synchronized (MidpSuiteStoreHelper.class) {
            Properties p = new Properties();
            File file = new File(getSuiteJar(suiteId).getParentFile(), PROPERTIES);
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
            p.setProperty(key, value);
            save(suiteId, p);
        }
    }

    public boolean removeSuite(int suiteId) {
        SuiteProperties suite = getSuiteProperty(suiteId);
        if (suite == null) {
            return false;
        }
        File dir = getSuiteJar(suiteId).getParentFile();
        synchronized (MidpSuiteStoreHelper.class) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
        StorageActionListener.getInstance().suiteRemoved(suite);
        return true;
    }

    private static void save(int suiteId, Properties p) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(getSuiteJar(suiteId).getParentFile(), PROPERTIES))) {
            p.store(out, null);
        }
    }

    private static int[] ids() {
        String[] names = getStoreRoot().list();
        return names == null ? new int[0] : java.util.Arrays.stream(names)
                .filter(n -> n.matches("\\d+")).mapToInt(Integer::parseInt).sorted().toArray();
    }
}
