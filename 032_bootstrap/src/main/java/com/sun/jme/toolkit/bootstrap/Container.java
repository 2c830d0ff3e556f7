/*
 * Starts the process and keeps it running until the main namespace returns. If a security manager
 * is installed, it is wrapped so that the single NetPermission "setProxySelector" check is waived.
 * Next, a proxy selector is installed that connects directly to loopback hosts and hands every
 * other URI to the previous default selector. The inherited AbstractContainer steps then read
 * system properties, set the module directories and build the class loader, in that order. Finally
 * the JVM exits with the code returned by run. run builds a MainNamespace, links it to this
 * container and gives it a naming context before delegating to it.
 */
package com.sun.jme.toolkit.bootstrap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetPermission;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Container object which loads and configures the address space.
 */
public class Container extends AbstractContainer {
    private static final Logger LOGGER = Logger.getLogger(Container.class);

    public static void main(String[] args) throws Exception {
        new Container().start(args);
    }

    public void start(String[] args) {
        try {
            // The current manager is captured before it is replaced, because the wrapper forwards
            // all other checks to it. ProxySelector.setDefault checks NetPermission
            // "setProxySelector", so without this wrapper the call below would throw under a
            // restrictive manager.
            final SecurityManager sm = System.getSecurityManager();
            if (sm != null) {
                System.setSecurityManager(
                        new SecurityManager() {
                            public void checkPermission(Permission permission) {
                                // Only a NetPermission named exactly setProxySelector skips the
                                // original manager; every other permission is checked as before.
                                if (
                                    !(permission instanceof NetPermission) ||
                                    !"setProxySelector".equals(permission.getName())
                                ) {
                                    sm.checkPermission(permission);
                                }
                            }
                            // The context-taking overload forwards every permission, so the waiver
                            // applies only to the single-argument check.
                            public void checkPermission(Permission permission, Object context) {
                                sm.checkPermission(permission, context);
                            }
                        }
                );
            }

            // The old default is read before setDefault, so the new selector delegates to it
            // rather than to itself.
            ProxySelector defaultProxySelector = ProxySelector.getDefault();
            ProxySelector.setDefault(
                    new ProxySelector() {

                        // Bits 48 to 57 are set, one for each ASCII digit; H_DIGIT stays zero
                        // because every digit lies below 64.
                        private final long L_DIGIT = lowMask('0', '9');
                        private final long H_DIGIT = 0L;

                        // Returns true for "localhost" in any case, for the local host's name or
                        // canonical name, for dotted forms starting with "127." whose parts are
                        // each 0-255, and for the IPv6 forms matched by loopbackPattern. Null or
                        // empty hosts give false.
                        private boolean isLoopback(String host) {
                            if (host == null || host.length() == 0) {
                                return false;
                            }
                            if (host.equalsIgnoreCase("localhost")) {
                                return true;
                            }
                            InetAddress address;
                            try {
                                // A failed local host lookup is treated as no match, and the
                                // textual checks below still run.
                                address = InetAddress.getLocalHost();
                            } catch (Throwable t) {
                                address = null;
                            }
                            if (address != null) {
                                if (host.equals(address.getHostName()) || host.equals(address.getCanonicalHostName())) {
                                    return true;
                                }
                            }
                            if (host.startsWith("127.")) {
                                // IPv4 Loopback.
                                int i = 4;
                                int n = host.length();
                                int i2;
                                if ((i2 = scanByte(host, i, n)) <= i) {
                                    return false;
                                } else {
                                    i = i2;
                                }
                                if ((i2 = scan(host, i, n, '.')) <= i) {
                                    // A short form ends here when no dot follows, for example
                                    // "127.5" is true because i2 equals n and number is 5.
                                    return i2 == n && number > 0;
                                } else {
                                    i = i2;
                                }
                                if ((i2 = scanByte(host, i, n)) <= i) {
                                    return false;
                                } else {
                                    i = i2;
                                }
                                if ((i2 = scan(host, i, n, '.')) <= i) {
                                    return i2 == n && number > 0;
                                } else {
                                    i = i2;
                                }
                                if ((i2 = scanByte(host, i, n)) <= i) {
                                    return false;
                                } else {
                                    i = i2;
                                }
                                return i == n && number > 0;
                            } else if (host.endsWith(":1")) {
                                // IPv6 Loopback.
                                return loopbackPattern.matcher(host).matches();
                            }
                            return false;
                        }

                        // Both characters are clamped into 0..63, and every bit between them is
                        // set; for '0'..'9' that sets bits 48..57.
                        private long lowMask(char chLow, char chHi) {
                            long mask = 0L;
                            int i = Math.max(Math.min(chLow, 63), 0);
                            int j = Math.max(Math.min(chHi, 63), 0);
                            for (int k = i; k <= j; k++) {
                                mask |= 1L << k;
                            }
                            return mask;
                        }

                        // Matches "::1", seven "0:" followed by "1", or one to six "0:" followed
                        // by ":1".
                        private final Pattern loopbackPattern =
                                Pattern.compile("::1|(0:){7}1|(0:){1,6}:1");

                        // Written by scanByte as a side effect and read by isLoopback right after
                        // each call to check the last parsed part.
                        private int number;

                        // Returns the index past a run of digits. If there are no digits, or the
                        // value exceeds 255, it returns i, so "300" is rejected.
                        private int scanByte(String src, int i, int n) {
                            int i2;
                            if ((i2 = scan(src, i, n, L_DIGIT, H_DIGIT)) <= i) {
                                return i2;
                            } else {
                                number = Integer.parseInt(src.substring(i, i2));
                                if (number > 255) {
                                    return i;
                                } else {
                                    return i2;
                                }
                            }
                        }

                        private int scan(String src, int i, int n, char ch) {
                            return (i < n) && (src.charAt(i) == ch) ? i + 1 : i;
                        }

                        // Advances i while each character's bit is set in the masks, and stops at
                        // n.
                        private int scan(String src, int i, int n, long lowMask, long highMask) {
                            while (i < n && match(src.charAt(i), lowMask, highMask)) {
                                i ++;
                            }
                            return i;
                        }

                        // Characters below 64 (octal 0100) are tested against lowMask and those
                        // from 64 to 127 against highMask; '5' (53) matches bit 53 of L_DIGIT.
                        // Non-ASCII characters never match.
                        private boolean match(char ch, long lowMask, long highMask) {
                            if (ch < 0100) {
                                return (1L << ch & lowMask) != 0;
                            } else if (ch < 0200) {
                                return (1L << (ch - 0100) & highMask) != 0;
                            } else {
                                return false;
                            }
                        }

                        // Loopback hosts get a single NO_PROXY entry; a null host is not loopback
                        // and so is delegated.
                        public List<Proxy> select(URI uri) {
                            if (isLoopback(uri.getHost())) {
                                return Arrays.asList(Proxy.NO_PROXY);
                            } else {
                                return defaultProxySelector.select(uri);
                            }
                        }

                        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                            defaultProxySelector.connectFailed(uri, sa, ioe);
                        }
                    }
            );
            readSystemProperties(System.getProperties());
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("System properties: " + System.getProperties());
            }
            setModulesDirs(modulesDirectories());
            setModulesDir(modulesDirectory());
            initClassLoader(Thread.currentThread().getContextClassLoader());
            // The JVM exits with run's code. Exceptions and NoClassDefFoundError are logged as
            // fatal and exit with 1; other errors propagate.
            System.exit(run(args));
        } catch (Exception e) {
            LOGGER.fatal(e, e);
            System.exit(1);
        } catch (NoClassDefFoundError e) {
            LOGGER.fatal(e, e);
            System.exit(1);
        }
    }

    public int run(String[] args) throws Exception {
        MainNamespace mainNamespace = newMainNamespace();
        // The container is set before mainNamespace.run, which registers it under the name
        // "container".
        mainNamespace.container = this;
        mainNamespace.setNamingContext(newNamingContext(null));
        return mainNamespace.run(args);
    }

    /**
     * Chooses the namespace class in this order. First, a class named by
     * container.main.namespace.class is created through its no-argument constructor, and any
     * failure becomes an IllegalArgumentException, which start turns into exit code 1. Otherwise
     * MainNamespace_Class is used when main.class is set, and MainNamespace_Latch in all other
     * cases.
     */
    protected MainNamespace newMainNamespace() {
        final String NS_CLASS_PROPERTY = "container.main.namespace.class";
        String className = System.getProperty(NS_CLASS_PROPERTY);
        if (className != null) {
            try {
                return (MainNamespace) Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        } else if (System.getProperty("main.class") != null) {
            return new MainNamespace_Class();
        } else {
            return new MainNamespace_Latch();
        }
    }
}
