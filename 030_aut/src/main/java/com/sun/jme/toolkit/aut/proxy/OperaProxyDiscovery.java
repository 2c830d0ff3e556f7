/*
 * Finds the HTTP proxy configured in Opera's operaprefs.ini. findProxy first scans a settings
 * directory below the user's home. If that leaves proxyCache null, it reads the Opera registry
 * key, takes the first value whose name starts with "Last CommandLine", and scans the parent
 * directory of that path. Both scans go through the inherited scanSettingsForProxy, with this
 * object as the parser. parse pairs the "Use HTTP" flag with the "HTTP server" entry in whichever
 * order they appear, and splits the server into host and port.
 */
package com.sun.jme.toolkit.aut.proxy;

import com.sun.jme.toolkit.util.winreg.NativeException;
import com.sun.jme.toolkit.util.winreg.WindowsRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Proxy;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Opera Proxy discovery.
 * The Opera settings folder is set relative to the user dir.
 */
public class OperaProxyDiscovery extends ProxyDiscovery
        implements ProxySettingsParser {
    private static final boolean EXPAND = true;
    private static final Logger LOGGER =
            Logger.getLogger(OperaProxyDiscovery.class);

    private static final String OPERA_INSTALL_DIR_VALUE = "Last CommandLine";
    // Registry key under HKEY_CURRENT_USER
    private static final String OPERA_REGISTRY_KEY = "Software\\Opera Software";

    private static final String WIN_USER_SETTINGS_DIR =
            "Application Data\\Opera"; // NOI18N
    private static final Pattern fptrn = Pattern.compile("^operaprefs[.]ini"); // NOI18N

    /**
     * This path is relative to user.home. setSettingsDir replaces it, and it must be called before
     * findProxy to take effect.
     */
    private String operaSettingsDir = WIN_USER_SETTINGS_DIR;

    /**
     * Set opera settings dir.
     * The path is relative to the user dir.
     */
    public void setSettingsDir(final String settingsDir) {
        operaSettingsDir = settingsDir;
    }

    /**
     * Finds the proxy configured in the Opera preferences, looking in the
     * user settings dir first and then in the Opera installation dir.
     */
    @Override
    public Proxy findProxy() {
        File settingsDir;
        String userdir = System.getProperty("user.home"); // NOI18N

        if (userdir == null) {
            return (proxyCache = null);
        }

        settingsDir = new File(userdir + File.separator + operaSettingsDir);

        // A missing user directory is only traced, not treated as fatal, because the installation
        // directory is tried next.
        if (!settingsDir.exists()) {
            LOGGER.trace("Cannot find settings file under: " + settingsDir);
        } else {
            LOGGER.trace("Scanning user dir for Opera preferences ...");
            proxyCache = scanSettingsForProxy(settingsDir, fptrn, this);
        }

        // The fallback runs only when proxyCache is null at this point, which includes the case
        // where the user scan returned null. A value that is already set skips the registry.
        if (proxyCache == null) {
            try {
                LOGGER.trace("Trying under Opera installation dir.");

                WindowsRegistry registry = WindowsRegistry.getInstance();
                String path = null;

                // Value names are matched by prefix and the first match wins, so any value whose
                // name starts with "Last CommandLine" is accepted.
                for (String keyName :
                        registry.getValueNames(1, OPERA_REGISTRY_KEY)) {
                    if (keyName.startsWith(OPERA_INSTALL_DIR_VALUE)) {
                        path = registry.getStringValue(1,
                                        OPERA_REGISTRY_KEY, keyName,
                                        EXPAND);

                        break;
                    }
                }

                if (path == null) {
                    StringBuffer sb = new StringBuffer();

                    sb.append("Can't find registry key: ");
                    sb.append("HKEY_CURRENT_USER");
                    sb.append("/");
                    sb.append(OPERA_REGISTRY_KEY);
                    sb.append("/");
                    sb.append(OPERA_INSTALL_DIR_VALUE);

                    LOGGER.warn(sb.toString());

                    return (proxyCache = null);
                }

                // The value is taken as a file path whose parent is the installation directory:
                // C:\Programs\Opera\opera.exe gives C:\Programs\Opera. A bare name with no
                // separators has no parent and ends in null.
                String parentDir = new File(path).getParent();

                if (parentDir == null) {
                    LOGGER.warn("Installation dir is null !");

                    return (proxyCache = null);
                }

                settingsDir = new File(parentDir);

                if (!settingsDir.exists()) {
                    LOGGER.trace("Dir doesn't exist: " + settingsDir.toString());

                    return (proxyCache = null);
                }

                proxyCache = scanSettingsForProxy(settingsDir, fptrn, this);
            } catch (NativeException ne) {
                LOGGER.trace("Can't get Opera proxy:", ne);
                proxyCache = null;
            }
        }

        LOGGER.trace("Proxy found: " + proxyCache);

        return proxyCache;
    }

    // Reads the "Use HTTP" and "HTTP server" entries of the preferences file.
    public String[] parse(File file) {
        BufferedReader br = null;
        String useHTTP = null;
        String httpServer = null;

        try {
            br = new BufferedReader(new FileReader(file));

            String line = null;

            while (null != (line = br.readLine())) {
                int i;

                // A line containing "Use HTTP" is read only for the flag, never for the server
                // entry, even if both texts appear on the same line.
                if (-1 < (i = line.indexOf("Use HTTP"))) { // NOI18N

                    // Character i + 8 is the one right after "Use HTTP", so "Use HTTPS" lines are
                    // skipped. The value is everything after the first '=' that follows the match.
                    if (line.charAt(i + 8) != 'S') {
                        int indx;

                        if (-1 < (indx = line.indexOf("=", i))) {
                            useHTTP = line.substring(indx + 1).trim();

                            if (httpServer != null) {
                                return (useHTTP.equals("1"))
                                    ? toStringArray(httpServer, ':')
                                    : new String[]{ "", "" };
                            }
                        }
                    }
                } else {
                    int indx1;
                    int indx2;

                    if (-1 < (indx1 = line.indexOf("HTTP server")) // NOI18N
                            && (-1 < (indx2 = line.indexOf("=", indx1)))) {
                        httpServer = line.substring(indx2 + 1).trim();

                        if (useHTTP != null) {
                            return (useHTTP.equals("1")) // NOI18N
                            ? toStringArray(httpServer, ':')
                                    : new String[]{ "", "" };
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.debug("Can't parse:", e);

            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException io) {
                }
            }
        }

        // Reached when the file ends before both entries have been seen.
        return null;
    }

    /**
     * Splits at the first separator. A value with no separator, or one that starts with it such as
     * ":3128", gives null. Any later separators stay in the second part.
     */
    private String[] toStringArray(final String line, final char separator) {
        if (line == null) {
            return null;
        }

        int indx = line.indexOf(separator);

        if (indx > 0) {
            return new String[]{
                line.substring(0, indx), line.substring(indx + 1)
            };
        }

        return null;
    }
}
