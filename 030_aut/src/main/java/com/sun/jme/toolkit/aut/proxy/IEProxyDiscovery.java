/*
 * Reads the Internet Explorer proxy settings from the registry and turns them into a
 * java.net.Proxy. findProxy first reads the ProxyEnable number: a missing value gives null, any
 * value other than 1 gives a direct connection, and 1 leads on to reading the ProxyServer string,
 * which must hold host:port. Each failure path stores null in the inherited proxyCache field
 * before returning, and a proxy that is built successfully is stored there too.
 */
package com.sun.jme.toolkit.aut.proxy;

import com.sun.jme.toolkit.util.winreg.NativeException;
import com.sun.jme.toolkit.util.winreg.WindowsRegistry;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * MSIE Proxy discovery.
 */
public class IEProxyDiscovery extends ProxyDiscovery {

    private static final Logger LOGGER =
            Logger.getLogger(IEProxyDiscovery.class);

    /*
    Values:
    ProxyEnable = 0 | 1
    ProxyServer = host:port
    */
    private static final String IE_SETTINGS_KEY =
            "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

    private static final String PROXY_ENABLE = "ProxyEnable";
    private static final String PROXY_SERVER = "ProxyServer";

    /**
     * Finds the proxy configured in the Internet Explorer settings.
     *
     * @return the proxy, {@link Proxy#NO_PROXY} for a direct connection
     *         or <code>null</code> if not found
     */
    @Override
    public Proxy findProxy() {
        String host = null;
        String portStr = null;
        String proxyServer;

        try {
            WindowsRegistry windowsRegistry = WindowsRegistry.getInstance();
            int enableProxyInt =
                    windowsRegistry.get32BitValue(1, IE_SETTINGS_KEY,
                            PROXY_ENABLE);

            // A result of -1 is taken to mean the value is absent. This keeps "not configured"
            // (null) apart from an explicit 0, which gives a direct connection below.
            if (enableProxyInt == -1) {
                LOGGER.warn("Registry: cannot find value " + PROXY_ENABLE);
                return (proxyCache = null);
            }

            boolean enableProxy = 1 == enableProxyInt;

            // If proxy setting is disabled then use no-proxy (i.e. direct
            // connection).
            if (!enableProxy) {
                LOGGER.trace("Direct connection is used");
                return Proxy.NO_PROXY;
            }

            proxyServer =
                    windowsRegistry.getStringValue(1, IE_SETTINGS_KEY,
                            PROXY_SERVER);
        } catch (NativeException e) {
            LOGGER.error(e, e);
            return (proxyCache = null);
        }

        if (proxyServer == null) {
            LOGGER.trace("Registry: cannot find value " + PROXY_SERVER);
            return (proxyCache = null);
        }

        // Split the value into host and port
        StringTokenizer st = new StringTokenizer(proxyServer, ":");

        if (st.hasMoreTokens()) {
            host = st.nextToken();
        }

        if (st.hasMoreTokens()) {
            portStr = st.nextToken();
        }

        if ((host == null) || (host.length() == 0) || (portStr == null) ||
                (portStr.length() == 0)) {
            return (proxyCache = null);
        } else {
            int port;

            try {
                // A non-numeric port such as "80a" is logged and gives null instead of propagating
                // the exception.
                port = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
                LOGGER.error(e, e);
                return (proxyCache = null);
            }

            // createUnresolved keeps the host name without a DNS lookup. It throws
            // IllegalArgumentException for a port outside 0 to 65535, such as 70000, which is
            // caught here and gives null.
            try {
                proxyCache = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
                LOGGER.debug("Proxy discovered: " + proxyCache);
            } catch (Exception e) {
                LOGGER.error(e, e);
                proxyCache = null;
            }
            return proxyCache;
        }
    }

    private String[] toStringArray(String line, char separator) {
        if (line == null) {
            return null;
        }

        int indx = line.indexOf(separator);

        if (indx > 0) {
            return new String[]{ line.substring(0, indx), line.substring(indx + 1) };
        }

        return null;
    }
}
