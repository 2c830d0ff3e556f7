package com.sun.jme.toolkit.remoting.bridge;

import static org.junit.jupiter.api.Assertions.*;

import com.oracle.midp.ams.headless.AmsTestHost;
import com.oracle.midp.ams.headless.DemoMidlets;
import com.sun.jme.toolkit.bootstrap.Container;
import com.sun.jme.toolkit.bridge.memorymonitor.MemoryMonitorAdapterMBean;
import com.sun.jme.toolkit.bridge.midletmanager.AppManagerAdapterMBean;
import com.sun.jme.toolkit.bridge.profiler.ProfilerAdapterMBean;
import com.sun.jme.toolkit.device.memorymonitor.api.AllocationListener;
import com.sun.jme.toolkit.device.memorymonitor.api.BinaryParser;
import com.sun.jme.toolkit.device.profiler.api.ProfileDataListener;
import com.sun.jme.toolkit.device.profiler.api.ProfileDataRecord;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;
import com.sun.jme.toolkit.util.net.RemoteClientLauncher;
import com.sun.jme.toolkit.util.net.RemoteClientObserver;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.JMX;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1-3 of the monitors: the device process module (toolkit-lib/modules/device) run by the
 * Container over the device runtime in the MIDP host; the profiler, memory monitor and network
 * monitor data of the device reach the MBeans the bridges publish.
 */
class DeviceMonitorsBridgeTest {

    static Path dir;
    static HttpServer web;
    static Thread process;

    /** Starts the device runtime, which tells its tooling port to javame.notify.port. */
    public static class HostVM implements RemoteClientLauncher {
        private AmsTestHost host;

        /**
         * Observers are ignored, and the client never reports termination, so the toolkit always
         * treats the runtime as alive.
         */
        public void addObserver(RemoteClientObserver observer) {
        }

        public boolean isClientTerminated() {
            return false;
        }

        public void start() throws Exception {
            host = new AmsTestHost(dir);
            // odt.port=0 lets the runtime pick its own tooling port and report it to the notify
            // port. demo.url sends the demo MIDlet's HTTP request to the local server, so its
            // traffic can be checked.
            host.start("-Dodt.port=0", "-Dodt.notify.port=" + System.getProperty("javame.notify.port"),
                    "-Ddemo.url=http://127.0.0.1:" + web.getAddress().getPort() + "/ping");
        }

        public void stop() throws Exception {
            host.stop();
        }
    }

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("monitors");
        // Port 0 on loopback gives a free local port; the server's address is read back later to
        // build demo.url.
        web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/ping", x -> {
            // The length 4 must match the "pong" body written next.
            x.sendResponseHeaders(200, 4);
            x.getResponseBody().write("pong".getBytes());
            x.close();
        });
        web.start();
        // These latches belong to JavameServicesBridgeTest because TestMain counts them down. A
        // CountDownLatch cannot be reset, so fresh ones are needed before the process starts.
        JavameServicesBridgeTest.running = new CountDownLatch(1);
        JavameServicesBridgeTest.release = new CountDownLatch(1);
        // Opens and closes a socket only to learn a port number that is free at this moment, then
        // publishes it for the tooling side.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("javame.notify.port", String.valueOf(free.getLocalPort()));
        }
        // Read while the Container starts, so they are set before process.start(). They are
        // cleared once TestMain runs, so other test classes see no leftovers.
        System.setProperty("process", "monitors-test");
        System.setProperty("main.class", JavameServicesBridgeTest.TestMain.class.getName());
        process = new Thread(() -> {
            try {
                Container container = new Container();
                container.setModulesDirs(new File[] {
                        new File(DeviceMonitorsBridgeTest.class.getResource("/monitors-test-modules").toURI())});
                // This path is relative, so the tests must run with the project root as the
                // working directory.
                container.setModulesDir(new File("toolkit-lib/modules"));
                container.initClassLoader(DeviceMonitorsBridgeTest.class.getClassLoader());
                container.run(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        process.start();
        // TestMain counting down means the Container got far enough to run the main class.
        assertTrue(JavameServicesBridgeTest.running.await(30, TimeUnit.SECONDS));
        System.clearProperty("process");
        System.clearProperty("main.class");
    }

    @AfterAll
    static void stop() throws Exception {
        // Lets TestMain return, so the Container can shut down. The join is bounded so a hung
        // shutdown cannot block the build forever.
        JavameServicesBridgeTest.release.countDown();
        process.join(20000);
        System.clearProperty("javame.notify.port");
        web.stop(0);
    }

    private static <T> T mbean(Class<T> type, String name) throws Exception {
        // Same MBean server and "device-0" domain that TestObjectServer registers the bridges
        // under.
        return JMX.newMBeanProxy(JavameServicesBridgeTest.MBEANS, new ObjectName("device-0:name=" + name), type);
    }

    @Test
    void profileAndTrafficOfARunningMidletReachTheDesktop() throws Exception {
        ProfilerAdapterMBean profiler = mbean(ProfilerAdapterMBean.class, "Profiler");
        BlockingQueue<String> profile = new LinkedBlockingQueue<>();
        profiler.addProfileDataListener(new ProfileDataListener() {
            public void processProfileData(int type, String name, int streamId) {
                StringBuilder text = new StringBuilder(name);
                // Drains the stream until it returns null or an empty batch, then closes it; only
                // then is the snapshot handed to the test.
                for (ProfileDataRecord[] r; (r = profiler.getNextRecords(streamId)) != null && r.length != 0;) {
                    for (ProfileDataRecord record : r) {
                        text.append('\n').append(record);
                    }
                }
                profiler.closeStream(streamId);
                profile.add(text.toString());
            }
        });
        BlockingQueue<NetmonChannel> channels = new LinkedBlockingQueue<>();
        profiler.addProtocolListener(channels::add);
        assertTrue(profiler.hasAttachedNetMonitors());

        AppManagerAdapterMBean ams = mbean(AppManagerAdapterMBean.class, "AppManager");
        ams.installMIDletSuite(dir.resolve("demo.jad").toString(), false);
        String worker = DemoMidlets.class.getName() + "$Worker";
        ams.runMIDletSuite("Demo", "Acme", worker, 0);

        String snapshot = profile.poll(30, TimeUnit.SECONDS);
        assertNotNull(snapshot);
        // index, parent, depth, method: the MIDlet's calls as the device sampled them
        assertTrue(snapshot.startsWith(worker + "\n0\t-1\t0\t" + worker + ".startApp\t"), snapshot);
        assertTrue(snapshot.contains("\n2\t1\t2\t" + worker + ".spin\t"), snapshot);
        assertTrue(profiler.isProfileDataAvailable());

        String request = "", response = "";
        // Stops as soon as the response ends with the body, or when no chunk arrives within 20
        // seconds. Chunks are concatenated per direction in arrival order.
        for (NetmonChannel c; !response.endsWith("pong") && (c = channels.poll(20, TimeUnit.SECONDS)) != null;) {
            assertEquals("http", c.getProtocol());
            // Only the first getLength() bytes of the buffer are used as data.
            String data = new String(c.getDataBuffer().getBuffer(), 0, c.getDataBuffer().getLength());
            if (c.getDirection() == NetmonChannel.CLIENT2SERVER) {
                request += data;
            } else {
                response += data;
            }
        }
        assertTrue(request.startsWith("GET /ping HTTP/1.1\r\n"), request);
        assertTrue(response.startsWith("HTTP/1.1 200 OK\r\n"), response);
        assertTrue(response.endsWith("\r\n\r\npong"), response);
    }

    @Test
    void memoryMonitorDataReachesTheParser() throws Exception {
        MemoryMonitorAdapterMBean monitor = mbean(MemoryMonitorAdapterMBean.class, "MemoryMonitor");
        BinaryParser parser = new BinaryParser();
        // Capacity one: the test needs only the first heap report.
        BlockingQueue<Long> heap = new ArrayBlockingQueue<>(1);
        parser.addAllocationListener((AllocationListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {AllocationListener.class}, (p, m, a) -> {
                    if (m.getName().equals("allocatedHeap")) {
                        // The second argument of allocatedHeap is the upper value; for "h" 16, 32
                        // it is 32.
                        heap.add((Long) a[1]);
                    }
                    return null;
                }));
        parser.start();
        monitor.addDataListener(parser);
        monitor.startMonitor();
        Long top = heap.poll(20, TimeUnit.SECONDS);
        assertNotNull(top);
        assertTrue(top > 0);
        // Undone in reverse order of setup.
        monitor.stopMonitor();
        monitor.removeDataListener(parser);
        parser.stop();
    }

    @Test
    void garbageCollectionRecordIsReadOnceForAllListeners() throws Exception {
        BinaryParser parser = new BinaryParser();
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        // Two listeners, to show that one record is decoded once and the result is delivered to
        // each.
        for (int i = 0; i < 2; i++) {
            parser.addAllocationListener((AllocationListener) java.lang.reflect.Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {AllocationListener.class}, (p, m, a) -> {
                        events.add(m.getName() + java.util.Arrays.toString(a));
                        return null;
                    }));
        }
        parser.start();
        // a collection ended with error 5, then the heap from 16 to 32 (ints little-endian)
        parser.processMemoryMonitorData(new byte[] {'G', 5, 0, 0, 0, 'h', 16, 0, 0, 0, 32, 0, 0, 0});
        // Both listeners get the collection event before either gets the heap event, in record
        // order.
        for (String expected : new String[] {"finishedGarbageCollector[0, 0, 5]", "finishedGarbageCollector[0, 0, 5]",
                "allocatedHeap[16, 32]", "allocatedHeap[16, 32]"}) {
            assertEquals(expected, events.poll(10, TimeUnit.SECONDS));
        }
        parser.stop();
    }
}
