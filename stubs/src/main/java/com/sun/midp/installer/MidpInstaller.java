// Stand-in for the device runtime's installer: reads the JAD (or the JAR's manifest) from a path or URL, stores the suite in the suite store.
package com.sun.midp.installer;

import com.sun.ams.AppInstallerProgressListener;
import com.sun.ams.SuiteInfo;
import com.sun.midp.ams.MidpSuiteStoreHelper;
import com.sun.midp.midletsuite.SuiteProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class MidpInstaller {
    private static final String[] REQUIRED = {"MIDlet-Name", "MIDlet-Vendor", "MIDlet-Version", "MIDlet-1"};

    private String domain;
    private URL jarUrl;
    private String sourceUrl;
    private Properties attributes;
    private AppInstallerProgressListener listener;
    private SuiteInfo suite;
    private volatile boolean cancelled;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public SuiteInfo initialize(String jad, String jar, byte[] authorizationKey, AppInstallerProgressListener listener) {
        return initialize(jad, jar, authorizationKey, listener, false);
    }

    /**
     * Reads the JAD, or the JAR's manifest when there is no JAD; the suite named there replaces
     * the installed suite of the same vendor and name.
     */
    public SuiteInfo initialize(String jad, String jar, byte[] authorizationKey, AppInstallerProgressListener listener,
            boolean update) {
        this.listener = listener;
        try {
            byte[] descriptor = jad != null ? read(toUrl(jad)) : null;
            // a JAR handed in the JAD's place (a zip file: "PK") is installed as the JAR
            if (descriptor != null && jar == null && descriptor.length > 1 && descriptor[0] == 'P' && descriptor[1] == 'K') {
                jarUrl = toUrl(jad);
                attributes = manifest(descriptor);
                sourceUrl = jad;
            } else if (jad != null) {
                URL jadUrl = toUrl(jad);
                attributes = parseJad(new String(descriptor, StandardCharsets.UTF_8));
                jarUrl = jar != null ? toUrl(jar) : new URL(jadUrl, attributes.getProperty("MIDlet-Jar-URL", ""));
                sourceUrl = jad;
            } else {
                jarUrl = toUrl(jar);
                attributes = manifest(read(jarUrl));
                sourceUrl = jar;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read " + (jad != null ? jad : jar) + ": " + e, e);
        }
        final String name = attributes.getProperty("MIDlet-Name");
        final String vendor = attributes.getProperty("MIDlet-Vendor");
        suite = new SuiteInfo() {
            public String getName() {
                return name;
            }

            public String getVendor() {
                return vendor;
            }

            public int getID() {
                return new MidpSuiteStoreHelper().getSuiteID(vendor, name);
            }
        };
        return suite;
    }

    /** Installs in a thread of its own and then tells the listener. */
    public void start() {
        new Thread(() -> listener.notifyInstallFinished(suite, install()), "installer").start();
    }

    public void cancel() {
        cancelled = true;
    }

    /** Returns null when installed, else the reason. */
    private String install() {
        try {
            byte[] jar = read(jarUrl);
            String size = attributes.getProperty("MIDlet-Jar-Size");
            if (size != null && Integer.parseInt(size.trim()) != jar.length) {
                return "JAR size " + jar.length + " differs from MIDlet-Jar-Size " + size;
            }
            Properties all = manifest(jar);
            all.putAll(attributes);
            for (String key : REQUIRED) {
                if (all.getProperty(key) == null) {
                    return "missing attribute " + key;
                }
            }
            all.setProperty("MIDlet-Jar-Size", String.valueOf(jar.length));
            all.setProperty("ams.url", sourceUrl);
            if (domain != null) {
                all.setProperty("ams.domain", domain);
            }
            if (cancelled) {
                return "cancelled";
            }
            int id = MidpSuiteStoreHelper.storeSuite(all, jar);
            InstallationProgressEventConsumer.getInstance().suiteInstalled(MidpSuiteStoreHelper.getSuiteProperty(id));
            return null;
        } catch (IOException | RuntimeException e) {
            return e.toString();
        }
    }

    /** A path without a URL scheme is a file. */
    private static URL toUrl(String location) throws IOException {
        return location.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(location) : new File(location).toURI().toURL();
    }

    private static byte[] read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    /** JAD lines are "Name: value". */
    private static Properties parseJad(String jad) {
        Properties p = new Properties();
        for (String line : jad.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                p.setProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return p;
    }

    private static Properties manifest(byte[] jar) throws IOException {
        Properties p = new Properties();
        try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar))) {
            Manifest m = in.getManifest();
            if (m != null) {
                for (Map.Entry<Object, Object> e : m.getMainAttributes().entrySet()) {
                    p.setProperty(e.getKey().toString(), e.getValue().toString());
                }
            }
        }
        return p;
    }
}
