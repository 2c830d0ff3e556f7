package com.sun.jme.toolkit.devicedetection.odt;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.remoting.DefaultNamedObjectRegistry;
import com.sun.jme.remoting.RemotingHandler;
import com.sun.jme.remoting.Version;
import com.sun.jme.remoting.VersionProvider;
import com.sun.jme.services.productdesc.ProductDescription;
import com.sun.jme.services.productdesc.ProductDescriptor;
import com.sun.jme.services.productdesc.ProductInstanceId;
import com.sun.jme.toolkit.devicedetection.addrstatic.StaticAddressDetector;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;
import com.sun.jme.toolkit.devicedetection.manager.DeviceAddressManagerImpl;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Static addresses scanned by the address manager with the ODT detector, whose reports the manager logs. */
class DeviceDetectionTest {
    /**
     * Each line is "LEVEL message" from the address manager's logger. A queue lets tests wait for
     * a report with a timeout.
     */
    final BlockingQueue<String> log = new LinkedBlockingQueue<String>();
    final DeviceAddressManagerImpl manager = new DeviceAddressManagerImpl();
    final OdtDeviceDetector detector = new OdtDeviceDetector();

    @BeforeEach
    void captureLog() {
        Logger.getLogger(DeviceAddressManagerImpl.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                log.add(event.getLevel() + " " + event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        // Bounds each probe to 2000 ms, so a port that never answers cannot stall the scan.
        detector.setConnectTimeout(2000);
        // The agent below reports 1.2, which meets this minimum.
        detector.setMinOdtVersion("1.0");
        manager.addDeviceTypeDetector(detector);
    }

    void probe(int port) {
        OdtProductPort odtPort = new OdtProductPort();
        odtPort.setPortNumber(port);
        detector.addPortNumber(odtPort);
    }

    @Test
    void staticAddressIsScannedAndTheRefusedPortIsReported() throws Exception {
        // The socket is closed when the try ends, so its port is free and a connection to it is
        // refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            probe(s.getLocalPort());
        }
        // A 100 ms scan period makes the first report arrive well within the 10 second wait.
        manager.setScanPeriod(100);
        StaticAddressDetector statics = new StaticAddressDetector();
        statics.setDeviceAddressManager(manager);
        statics.addDeviceAddress(new DeviceIpAddress("127.0.0.1"));
        statics.start();
        manager.start();
        // The static address is known to the manager as soon as both are started.
        assertArrayEquals(new DeviceAddress[] {new DeviceIpAddress("127.0.0.1")}, manager.getDeviceAddresses());
        String report = log.poll(10, TimeUnit.SECONDS);
        assertTrue(report.startsWith("INFO ODT 127.0.0.1: Cannot connect to port "), report);
        manager.stop();
        statics.stop();
        // Stopping the manager forgets every scanned address.
        assertEquals(0, manager.getDeviceAddresses().length);
    }

    @Test
    void anAnsweringAgentIsDetected() throws Exception {
        ProductDescriptor descriptor = new ProductDescriptor((short) 1, (short) 2, (short) 3);
        ProductInstanceId instance = new ProductInstanceId(4, 5);
        DefaultNamedObjectRegistry agent = new DefaultNamedObjectRegistry();
        agent.registerRemotableObject("OdtVersion", (VersionProvider) () -> new Version("1.2"), VersionProvider.class);
        agent.registerRemotableObject("OdtProductDescription", new ProductDescription() {
            public ProductDescriptor getDescriptor() {
                return descriptor;
            }

            public ProductInstanceId getInstanceId() {
                return instance;
            }
        }, ProductDescription.class);
        // Backlog 1 and a single accept: the thread serves exactly one detector connection. It
        // ends when the detector hangs up.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    RemotingHandler.createInstance(agent, s.getInputStream(), s.getOutputStream()).executeDispatchingLoop();
                } catch (Exception e) {
                    // the detector has hung up
                }
            }).start();
            probe(server.getLocalPort());
            // The agent answers, so the detector accepts the address. No adapter supports the
            // descriptor, which the next line checks in the log.
            assertTrue(detector.accept(new DeviceIpAddress("127.0.0.1"), false, manager));
        }
        // poll() does not wait, so the report must already be logged when accept returns.
        assertEquals("INFO ODT 127.0.0.1: No device supports " + descriptor, log.poll());
        // The instance is still recorded as detected although no device supports it.
        assertEquals(instance, detector.getDetectedProducts().iterator().next());
    }
}
