/*
 * Finds the HTTP proxy configured in a Mozilla or Firefox profile by reading prefs.js files below
 * a settings directory inside the user's home. findProxy builds that directory from the user.home
 * property and the configurable relative path. It then passes the directory, the prefs.js file
 * pattern and this object as parser to the inherited scanSettingsForProxy, whose result becomes
 * proxyCache. parse reads one prefs file line by line and returns the host and port as a
 * two-element array, two empty strings when proxy type "1" is not set, or null for a local proxy
 * or a read error.
 */
package com.sun.jme.toolkit.aut.proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Proxy;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Implements proxy discovery for Firefox.
 *
 * Use of <code>MozillaProxyDiscovery</code> is two-fold:
 *
 * - discover proxy for Firefox
 * - discover proxy for Mozilla
 */
public class MozillaProxyDiscovery extends ProxyDiscovery implements
        ProxySettingsParser {
    private static final Logger LOGGER =
            Logger.getLogger(MozillaProxyDiscovery.class);
    /**
     * The pattern is anchored at the start and uses a literal dot, so it matches names that begin
     * with prefs.js.
     */
    private static final Pattern ptrn = Pattern.compile("^prefs[.]js");

    private static final String WIN_SETTINGS_DIR = "Application Data\\Mozilla";

    private static final String NETWORK_PROXY_TYPE = "\"network.proxy.type\"";
    private static final String NETWORK_PROXY_HTTP_PORT =
            "\"network.proxy.http_port\"";
    private static final String NETWORK_PROXY_HTTP = "\"network.proxy.http\"";
    /**
     * This path is relative to user.home. setSettingsDir replaces it, and it must be called before
     * findProxy to take effect.
     */
    private String mozillaSettingsDir = WIN_SETTINGS_DIR; // NOI18N

    /**
     * Set mozillas settings dir.
     *
     * @param settingsDir where settings are. The path is relative userdir path
     */
    public void setSettingsDir(final String settingsDir) {
        mozillaSettingsDir = settingsDir;
    }

    /**
     * Finds the proxy configured in the Mozilla settings.
     *
     * @return the proxy or <code>null</code> if proxy hasn't been found
     */
    @Override
    public Proxy findProxy() {
        String userdir = System.getProperty("user.home"); // NOI18N

        if (userdir == null) {
            LOGGER.warn("Userhome is null");
            return null;
        }

        File mozProfileDir =
                new File(userdir + File.separator + mozillaSettingsDir);

        if (!mozProfileDir.exists()) {
            LOGGER.warn("Mozilla Settings dir doesn't exist: " + mozProfileDir);
            return null;
        } else {
            proxyCache = scanSettingsForProxy(mozProfileDir, ptrn, this);
        }

        LOGGER.info("Found Mozilla proxy: " + proxyCache);
        return proxyCache;
    }

    /**
     * Parses mozilla settings file.
     *
     * @see ProxySettingsParser#parse
     */
    public String[] parse(final File file) {
        String httpProxyType = null;
        String host = null;
        String httpProxyPort = null;
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));

            String line = null;
            int ind3;
            int ind2;

            while (null != (line = br.readLine())) {
                boolean sshidon = false;
                int i;

                // Each line is checked against only one key, in the order type, port, host. For a
                // line like user_pref("network.proxy.type", 1); the value is taken between the
                // first comma and the first ')', giving "1".
                if (line.contains(NETWORK_PROXY_TYPE)) {
                    ind3 = line.indexOf(',');
                    ind2 = line.indexOf(')');

                    if ((ind3 > -1) && (ind2 > -1)) {
                        httpProxyType = line.substring(ind3 + 1, ind2).trim();

                        break; // The proxy type decides, the rest is not read
                    }
                } else {
                    if (line.contains(NETWORK_PROXY_HTTP_PORT)) {
                        ind3 = line.indexOf(',');
                        ind2 = line.indexOf(')');

                        // For user_pref("network.proxy.http_port", 3128); this yields "3128". The
                        // port stays a string and is not checked here.
                        if ((ind3 > -1) && (ind2 > -1)) {
                            httpProxyPort = line.substring(ind3 + 1, ind2).trim();
                        }
                    } else {
                        if (line.contains(NETWORK_PROXY_HTTP)) {
                            int ct = 0;
                            int ct2 = 0;

                            // The host key includes its closing quote, so the http_port line
                            // cannot reach this branch. The host is the text between the last two
                            // quotes of the line, found by scanning backwards.
                            i = line.length() - 1;

                            // Find the last quoted value scanning from the end
                            while (i >= 0) {
                                if (line.charAt(i) == '"') {
                                    if (ct == 0) {
                                        ct2 = i;
                                        ct = 1;
                                        i -= 1;
                                    } else {
                                        host = line.substring(i + 1, ct2).trim();

                                        sshidon =
                                                host.equals("127.0.0.1") ||
                                                        host.equals("localhost");

                                        break;
                                    }
                                } else {
                                    i -= 1;
                                }
                            }

                            if (sshidon) {
                                return null; // A local proxy is not used
                            }
                        }
                    }
                }
            }

            // host or port may still be null here if their lines were absent. Only the type value
            // "1" returns them; any other type, or no type line at all, gives two empty strings.
            if ((httpProxyType != null) && (httpProxyType.equals("1"))) {
                return new String[]{ host, httpProxyPort };
            } else {
                return new String[]{ "", "" };
            }
        } catch (IOException ioe) {
            LOGGER.warn("Error parsing mozilla settings!", ioe);
            return null;
        } finally {
            // Errors on close are ignored so they cannot replace the result already being
            // returned.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                }
            }
        }
    }
}
