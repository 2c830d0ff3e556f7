package com.sun.jme.toolkit.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.emulator.events.spi.DeviceEventManagerSpi;
import com.sun.kvem.midp.EventBridge;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/** Edits in the Mobile and Device Info tabs reach the device: an event through EventBridge, its data through getEventData. */
class ExternalEventPanelsTest {

    /**
     * Collects the events the bridge queues for the device; dequeueEvent is not used here.
     */
    final BlockingQueue<int[]> device = new LinkedBlockingQueue<>();
    final EventBridge bridge = new EventBridge();

    ExternalEventPanelsTest() {
        bridge.setEventManager(new DeviceEventManagerSpi() {
            public void queueEvent(Object event) { device.add((int[]) event); }
            public Object dequeueEvent(long time) { return null; }
        });
    }

    /** The first component of the type below c that the test accepts. */
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        // Checks each child, then that child's descendants, before moving to the next child.
        // Returns null when nothing matches.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    void mobileTabReportsSimAndNetworkToTheDevice() throws Exception {
        MobilePanel mobile = new MobilePanel();
        // Subscriber 1 gives the title "Mobile 1" and the key suffix 1; nothing is stored under
        // suffix 0.
        mobile.setSubscriberId(1);
        mobile.setIMSI("244091234567890");
        mobile.setPropertyChangeSupport(new MobilePanel.MobilePropertyChangeSupport());
        mobile.setEventBridge(bridge);
        mobile.start();
        assertEquals("Mobile 1", mobile.getTitle());
        assertEquals("244091234567890", mobile.getEventData("IMSI1"));
        assertEquals("CONNECTED", mobile.getEventData("NET_STATE1"));

        // The box starts checked. Unchecking it removes the SIM, which also turns the network
        // state DISCONNECTED.
        find(mobile, JCheckBox.class, b -> b.getText().equals("SIM card inserted")).doClick();
        assertArrayEquals(new int[] {EventBridge.SUBSCRIBER, 1, 1}, device.poll(5, TimeUnit.SECONDS));
        assertEquals("false", mobile.getEventData("SIM1"));
        assertEquals("DISCONNECTED", mobile.getEventData("NET_STATE1"));
        assertNull(mobile.getEventData("IMSI0"));
    }

    @Test
    void deviceInfoTabReportsBatteryLevel() throws Exception {
        DeviceInfoPanel info = new DeviceInfoPanel();
        info.setEventBridge(bridge);
        info.start();
        // The battery spinner is the one starting at 100. Its new level is then reported under key
        // 8000.8, and unknown keys give null.
        find(info, JSpinner.class, s -> s.getValue().equals(100)).setValue(42);
        assertArrayEquals(new int[] {EventBridge.SYSTEM, 8003}, device.poll(5, TimeUnit.SECONDS));
        assertEquals("42", info.getEventData("8000.8"));
        assertEquals("240", info.getEventData("DISPLAY_INFO_WIDTH"));
        assertNull(info.getEventData("8000.x"));
    }
}
