package com.sun.jme.toolkit.remoting.bridge;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.remoting.DefaultNamedObjectRegistry;
import com.sun.jme.remoting.RemotingHandler;
import com.sun.jme.remoting.Version;
import com.sun.jme.remoting.VersionProvider;
import com.sun.jme.services.appmanager.AppManagerService;
import com.sun.jme.services.appmanager.AppStateObserver;
import com.sun.jme.services.appmanager.InstallServiceException;
import com.sun.jme.services.connmanager.ConnectionManagerService;
import com.sun.jme.services.connmanager.JmeConnectionException;
import com.sun.jme.services.memorymonitor.MemoryMonitorDataListener;
import com.sun.jme.services.memorymonitor.MemoryMonitorService;
import com.sun.jme.services.utilmanager.UtilityDescription;
import com.sun.jme.services.utilmanager.UtilityInstance;
import com.sun.jme.services.utilmanager.UtilityManagerService;
import com.sun.jme.services.utilmanager.UtilityNotFoundException;
import com.sun.jme.services.utilmanager.UtilityStateObserver;
import com.sun.jme.toolkit.bridge.connmanager.ConnectionManagerAdapterMBean;
import com.sun.jme.toolkit.bridge.memorymonitor.MemoryMonitorAdapterMBean;
import com.sun.jme.toolkit.bridge.midletmanager.AppManagerAdapterMBean;
import com.sun.jme.toolkit.bridge.utilmanager.UtilityManagerAdapterMBean;
import com.sun.jme.toolkit.device.appmanager.InstallException;
import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.connmanager.api.ConnectionException;
import com.sun.jme.toolkit.device.utilmanager.api.UtilityManagerListener;
import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

import com.sun.jme.toolkit.bootstrap.Container;
import com.sun.jme.toolkit.util.net.RemoteClientLauncher;
import com.sun.jme.toolkit.util.net.RemoteClientObserver;

import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The device process module (toolkit-lib/modules/device) run by the Container: its bridges
 * connect over a loopback socket to device-side services served by a RemotingHandler; calls go
 * stub -> wire -> skeleton -> device object and back, callbacks the other way.
 */
public class JavameServicesBridgeTest {

    /**
     * One MBean server for the JVM: TestObjectServer registers the bridges here, and
     * DeviceMonitorsBridgeTest reads them through it.
     */
    static final MBeanServer MBEANS = MBeanServerFactory.newMBeanServer();
    /**
     * Static so TestVM, which gets no reference to the test instance, can serve it; set before the
     * process starts.
     */
    static DefaultNamedObjectRegistry deviceRegistry;
    /**
     * Static for TestMain. Replaced before each start, because a counted-down latch stays at zero.
     */
    static CountDownLatch running;
    static CountDownLatch release;

    /**
     * Collects device-side calls and the process outcome: "exit N" or the exception.
     */
    private final BlockingQueue<Object> deviceSide = new ArrayBlockingQueue<Object>(10);
    private Thread process;
    /**
     * Volatile: written on the remoting dispatch thread, read on the test thread.
     */
    private volatile AppStateObserver appObserver;
    private volatile UtilityStateObserver utilityObserver;
    private volatile MemoryMonitorDataListener memoryListener;

    /** Stands for the Java ME runtime that VM starts: serves the device registry, tells its port. */
    public static class TestVM implements RemoteClientLauncher {
        public void addObserver(RemoteClientObserver observer) {
        }

        public boolean isClientTerminated() {
            return false;
        }

        public void start() throws Exception {
            // Backlog 1 on loopback with a system-chosen port. Binding before reporting the port
            // lets the toolkit connect before accept() runs.
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            try (Socket notify = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("javame.notify.port"))) {
                // writeInt sends the port as four big-endian bytes.
                new DataOutputStream(notify.getOutputStream()).writeInt(server.getLocalPort());
            }
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Closed after the first connection, so exactly one client is served.
                    server.close();
                    // Runs until the stream ends; exceptions on shutdown are dropped so the thread
                    // just ends.
                    RemotingHandler.createInstance(deviceRegistry, socket.getInputStream(),
                            socket.getOutputStream()).executeDispatchingLoop();
                } catch (Exception e) {
                }
            }).start();
        }
    }

    /** The device's object server: publishes each object as an MBean under its name. */
    public static class TestObjectServer implements ObjectServer {
        public void registerObject(Object object, String localName) {
            try {
                // Registration failures become unchecked, because the interface method declares no
                // checked exception.
                MBEANS.registerMBean(object, name(localName));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public void unregisterObject(String localName) {
            try {
                MBEANS.unregisterMBean(name(localName));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public void setName(String name) {
        }

        public Object findLocalObject(String localName) {
            return null;
        }

        public String getName() {
            // Used as the ObjectName domain: "device-0:name=<localName>".
            return "device-0";
        }
    }

    /** Keeps the process running while a test talks to it. */
    public static class TestMain {
        public static void main(String[] args) throws Exception {
            // Tells the test the Container has started the main class, then holds the process open
            // until stop() counts release down.
            running.countDown();
            release.await();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T device(Class<T> iface, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class[] {iface}, handler);
    }
    @BeforeEach
    void start() throws Exception {
        DefaultNamedObjectRegistry registry = new DefaultNamedObjectRegistry();
        registry.registerRemotableObject("AppManager", device(AppManagerService.class, (p, m, a) -> {
            switch (m.getName()) {
                // The null element checks that null array entries survive the wire.
                case "getInstalledAppList": return new String[] {"Games", null};
                case "getStorageIds": return new int[0];
                case "getMIDletSuitesDescrs": return null;
                // Reason 3, extra data "jar missing" and suite id 7 must arrive unchanged in the
                // desktop InstallException.
                case "installMIDletSuite": throw new InstallServiceException(3, "jar missing", 7);
                // The argument goes into the message so the test can tell the call carried it: "no
                // suite 5".
                case "getAppState": throw new IllegalStateException("no suite " + a[0]);
                // Kept so the test can call back from the device side to the desktop listener.
                case "addAppStateObserver": appObserver = (AppStateObserver) a[0]; return null;
                default: return null;
            }
        }), AppManagerService.class);
        UtilityInstance instance = device(UtilityInstance.class, (p, m, a) -> {
            switch (m.getName()) {
                // 42 is the id the desktop uses afterwards to address this instance.
                case "getInstanceId": return 42;
                case "getArguments": return new String[0];
                case "release": deviceSide.add("released"); return 0;
                default: return null;
            }
        });
        registry.registerRemotableObject("UtilityManager", device(UtilityManagerService.class, (p, m, a) -> {
            switch (m.getName()) {
                case "startUtility":
                    // "missing" makes the device throw, which the desktop must see as the
                    // toolkit's own UtilityNotFoundException.
                    if (a[0].equals("missing")) {
                        throw new UtilityNotFoundException("no " + a[0]);
                    }
                    return instance;
                case "getUtilityDescriptions":
                    return new UtilityDescription[] {new UtilityDescription("ping", "ping host")};
                case "getUtilityInstance": return instance;
                case "addUtilityStateObserver": utilityObserver = (UtilityStateObserver) a[0]; return null;
                default: return null;
            }
        }), UtilityManagerService.class);
        registry.registerRemotableObject("MemoryMonitor", device(MemoryMonitorService.class, (p, m, a) -> {
            if (m.getName().equals("setDataListener")) {
                // Also stores null, which is how the test sees that the last desktop listener was
                // removed.
                memoryListener = (MemoryMonitorDataListener) a[0];
            }
            return null;
        }), MemoryMonitorService.class);
        registry.registerRemotableObject("ConnectionManager", device(ConnectionManagerService.class, (p, m, a) -> {
            if (m.getName().equals("checkConnection")) {
                // Only checkConnection fails; every other call is recorded by name for the test to
                // poll.
                throw new JmeConnectionException("connection lost");
            }
            deviceSide.add(m.getName());
            return null;
        }), ConnectionManagerService.class);

        // the device's ODT version, as the release's odt-version resource
        registry.registerRemotableObject("OdtVersion", (VersionProvider) () -> new Version("1.0"), VersionProvider.class);
        // Assigned before the process starts, since TestVM serves it once the Container launches
        // the runtime.
        deviceRegistry = registry;
        running = new CountDownLatch(1);
        release = new CountDownLatch(1);
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("javame.notify.port", String.valueOf(free.getLocalPort()));
        }
        System.setProperty("process", "device-test");
        System.setProperty("main.class", TestMain.class.getName());
        process = new Thread(() -> {
            try {
                Container container = new Container();
                container.setModulesDirs(new File[] {
                        new File(getClass().getResource("/device-test-modules").toURI())});
                container.setModulesDir(new File("toolkit-lib/modules"));
                container.initClassLoader(getClass().getClassLoader());
                // The Container's return value, checked in stop().
                deviceSide.add("exit " + container.run(new String[0]));
            } catch (Exception e) {
                deviceSide.add(e);
            }
        });
        process.start();
        // On timeout the message shows the first queued item, which is the startup exception if
        // one occurred.
        assertTrue(running.await(20, TimeUnit.SECONDS), () -> String.valueOf(deviceSide.peek()));
        // Each bridge being registered shows the device module connected and published it.
        for (String name : new String[] {"AppManager", "UtilityManager", "MemoryMonitor", "ConnectionManager"}) {
            assertTrue(MBEANS.isRegistered(name(name)), name);
        }
    }

    @AfterEach
    void stop() throws Exception {
        release.countDown();
        process.join(20000);
        System.clearProperty("process");
        System.clearProperty("main.class");
        System.clearProperty("javame.notify.port");
        // The first remaining item must be the exit code, so every device-side record a test
        // causes must already be polled.
        assertEquals("exit 0", deviceSide.poll());
        // Shutdown must unregister the bridges, or the next test's registration under the same
        // name would fail.
        assertFalse(MBEANS.isRegistered(name("AppManager")));
    }

    private static ObjectName name(String localName) throws Exception {
        return new ObjectName("device-0:name=" + localName);
    }

    private <T> T mbean(Class<T> type, String localName) throws Exception {
        return JMX.newMBeanProxy(MBEANS, name(localName), type);
    }

    @Test
    void appManagerCallsAndCallbacks() throws Exception {
        AppManagerAdapterMBean appManager = mbean(AppManagerAdapterMBean.class, "AppManager");
        assertArrayEquals(new String[] {"Games", null}, appManager.getInstalledAppList());
        assertArrayEquals(new int[0], appManager.getStorageIds());
        assertNull(appManager.getMIDletSuitesDescrs());
        InstallException e = assertThrows(InstallException.class,
                () -> appManager.installMIDletSuite("http://127.0.0.1/a.jad", true));
        assertEquals(3, e.getReason());
        assertEquals("jar missing", e.getExtraData());
        assertEquals(7, e.getSuiteId());
        RuntimeException r = assertThrows(RuntimeException.class, () -> appManager.getAppState(5));
        // The device's unchecked exception reaches the desktop as a RuntimeException whose message
        // names the original class and text.
        assertTrue(r.getMessage().contains("IllegalStateException: no suite 5"), r.getMessage());

        BlockingQueue<String> events = new ArrayBlockingQueue<String>(1);
        appManager.addAppEventListener(new AppEventListener() {
            public void handleAppEvent(int eventType, String systemId, int suiteId) {
                events.add(eventType + " " + systemId + " " + suiteId);
            }

            public void handleAmsEvent(byte[] data, int size) {
            }
        });
        // Called as the device would: the event has to cross the wire back to the desktop
        // listener.
        appObserver.handleAppEvent(1, "Games", 513);
        assertEquals("1 Games 513", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void utilityManagerReferencesValuesAndExceptions() throws Exception {
        UtilityManagerAdapterMBean utilities = mbean(UtilityManagerAdapterMBean.class, "UtilityManager");
        assertArrayEquals(new String[] {"ping"}, utilities.getUtilities());
        assertEquals(42, utilities.startUtility("ping", new String[0]));
        assertArrayEquals(new String[0], utilities.getArguments(42));
        utilities.release(42);
        assertEquals("released", deviceSide.poll(5, TimeUnit.SECONDS));
        assertThrows(com.sun.jme.toolkit.device.utilmanager.api.UtilityNotFoundException.class,
                () -> utilities.startUtility("missing", null));

        BlockingQueue<String> states = new ArrayBlockingQueue<String>(1);
        utilities.addUtilityManagerListener(new UtilityManagerListener() {
            public void notifyStateChanged(int utilityID, int utilityState) {
                states.add(utilityID + ":" + utilityState);
            }
        });
        utilityObserver.notifyStateChanged(42, 2);
        assertEquals("42:2", states.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void memoryMonitorDataReachesDesktopListener() throws Exception {
        MemoryMonitorAdapterMBean monitor = mbean(MemoryMonitorAdapterMBean.class, "MemoryMonitor");
        BlockingQueue<byte[]> data = new ArrayBlockingQueue<byte[]>(1);
        com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitorDataListener listener =
                new com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitorDataListener() {
            public void processMemoryMonitorData(byte[] bytes) {
                data.add(bytes);
            }

            public void currentIsolateChanged(int address) {
            }
        };
        monitor.addDataListener(listener);
        memoryListener.processMemoryMonitorData(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, data.poll(5, TimeUnit.SECONDS));
        // the last listener gone, the device's listener is set to a null reference
        monitor.removeDataListener(listener);
        // Removing the last desktop listener must send a null reference to the device's
        // setDataListener.
        assertNull(memoryListener);
    }

    @Test
    void connectionManagerChecksVersionsAndReportsDeviceRefusal() throws Exception {
        ConnectionManagerAdapterMBean connection = mbean(ConnectionManagerAdapterMBean.class, "ConnectionManager");
        connection.initializeConnection();
        assertEquals("initializeConnection", deviceSide.poll(5, TimeUnit.SECONDS));
        // The device's JmeConnectionException arrives as the toolkit's ConnectionException,
        // message unchanged.
        ConnectionException e = assertThrows(ConnectionException.class, connection::checkConnection);
        assertEquals("connection lost", e.getMessage());
    }
}
