package com.sun.jme.toolkit.devicedetection.odt;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.devicedetection.addrstatic.StaticAddressDetector;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;
import com.sun.jme.toolkit.devicedetection.manager.DeviceAddressManagerImpl;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/** A static address scanned by the address manager with the ODT detector, where no agent listens. */
class DeviceDetectionTest {

    @Test
    void staticAddressIsScannedAndTheRefusedPortIsReported() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        OdtProductPort odtPort = new OdtProductPort();
        odtPort.setPortNumber(port);
        OdtDeviceDetector detector = new OdtDeviceDetector();
        detector.addPortNumber(odtPort);
        detector.setConnectTimeout(2000);
        detector.setMinOdtVersion("1.0");
        DeviceAddressManagerImpl manager = new DeviceAddressManagerImpl();
        manager.addDeviceTypeDetector(detector);
        manager.setScanPeriod(100);
        StaticAddressDetector statics = new StaticAddressDetector();
        statics.setDeviceAddressManager(manager);
        statics.addDeviceAddress(new DeviceIpAddress("127.0.0.1"));
        BlockingQueue<String> log = new LinkedBlockingQueue<String>();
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

        statics.start();
        manager.start();
        assertArrayEquals(new DeviceAddress[] {new DeviceIpAddress("127.0.0.1")}, manager.getDeviceAddresses());
        String report = log.poll(10, TimeUnit.SECONDS);
        assertTrue(report.startsWith("INFO ODT 127.0.0.1: Cannot connect to port " + port + ": "), report);
        manager.stop();
        statics.stop();
        assertEquals(0, manager.getDeviceAddresses().length);
    }
}
