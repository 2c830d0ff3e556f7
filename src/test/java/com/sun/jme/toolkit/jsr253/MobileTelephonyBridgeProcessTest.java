package com.sun.jme.toolkit.jsr253;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.emulator.ui.frame.StatusBar;
import com.sun.jme.toolkit.deviceadapter.DeviceProcesses;
import com.sun.jme.toolkit.jsr253.server.MtaServerProcessTest;
import com.sun.jme.toolkit.jsr253.shared.MtaClientCallback;
import com.sun.jme.toolkit.jsr253.shared.MtaClientCallbackRegistration;
import com.sun.jme.toolkit.jsr253.shared.MtaServerInterface;
import com.sun.jme.toolkit.remoting.client.rmiimpl.ObjectServerConnectionImpl;
import com.sun.kvem.midp.EventBridge;
import com.sun.kvem.midp.io.j2se.wma.client.WMAClientBridge;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A call to the emulated device through the device manager's MtaServer: connected, accepted, terminated. */
class MobileTelephonyBridgeProcessTest {
    @TempDir File home;
    /**
     * Each event holds its type, a first value and the number under which getEventData keeps its
     * arguments.
     */
    final BlockingQueue<int[]> deviceEvents = new LinkedBlockingQueue<int[]>();
    final BlockingQueue<String> remoteCalls = new LinkedBlockingQueue<String>();
    final StatusBar statusBar = new StatusBar();

    public class RemotePhone implements MtaClientCallback {
        public void notifyIncomingCall(String from, String to) {
            remoteCalls.add("incoming " + from);
        }

        public void notifyAcceptedCall(String to) {
            remoteCalls.add("accepted " + to);
        }

        public void notifyTerminatedCall(String to) {
            remoteCalls.add("terminated " + to);
        }
    }

    /** The call icon of the status bar: its image file, or null while hidden. */
    String callIcon() throws Exception {
        // Lets status bar updates already queued on the event thread run before the components are
        // read.
        SwingUtilities.invokeAndWait(() -> { });
        for (Component c : statusBar.getComponents()) {
            // Every visible component is expected to be a JLabel with a tool tip; only the label
            // for 5550999 counts.
            if (c.isVisible() && ((JLabel) c).getToolTipText().equals("Call: 5550999")) {
                // The icon description holds the image path; only the file name is compared.
                return new File(((ImageIcon) ((JLabel) c).getIcon()).getDescription()).getName();
            }
        }
        return null;
    }

    /** The next MTA event of the device, with its two arguments as the device reads them. */
    String nextEvent(MobileTelephonyBridge bridge) throws Exception {
        // Waits up to 10 seconds for the device to receive an event.
        int[] event = deviceEvents.poll(10, TimeUnit.SECONDS);
        assertEquals(EventBridge.MTA, event[0]);
        // An absent argument prints as "null" and an empty one prints as nothing: "0 5550999 null"
        // for an incoming call, "1 5550999 " once it is accepted.
        return event[1] + " " + bridge.getEventData("MTAEvent" + event[2] + ":arg1") + " "
                + bridge.getEventData("MTAEvent" + event[2] + ":arg2");
    }

    @Test
    void incomingAndOutgoingCallsWithStatusIcons() throws Exception {
        ObjectServerConnectionImpl connection = new ObjectServerConnectionImpl();
        MtaServerProcessTest.startDeviceManager(home, connection);
        try {
            EventBridge eventBridge = DeviceProcesses.recordingEventBridge(deviceEvents);
            WMAClientBridge wma = new WMAClientBridge();
            wma.setDeviceManagerConnection(connection);
            wma.start();
            MobileTelephonyBridge bridge = new MobileTelephonyBridge();
            bridge.setDeviceManagerConnection(connection);
            bridge.setWmaClientBridge(wma);
            bridge.setStatusBar(statusBar);
            bridge.setEventBridge(eventBridge);
            bridge.start();
            String device = bridge.getPhoneNumber();
            assertNotNull(device);
            MtaServerInterface server = connection.findObject(MtaServerInterface.class, "MtaServer");
            RemotePhone remote = new RemotePhone();
            // The server calls back the remote side only because it registered as 5550999.
            connection.registerCallback("MtaServer", MtaClientCallback.class, remote, new MtaClientCallbackRegistration("5550999"));

            // incoming call, accepted and hung up by the device
            server.connect("5550999", device);
            assertEquals("0 5550999 null", nextEvent(bridge));
            assertEquals("incoming_call.gif", callIcon());
            assertEquals(1, MobileTelephonyBridge.accept("5550999"));
            assertEquals("accepted " + device, remoteCalls.poll(10, TimeUnit.SECONDS));
            assertEquals("accepted_call.gif", callIcon());
            assertEquals(1, MobileTelephonyBridge.terminate("5550999"));
            assertEquals("terminated " + device, remoteCalls.poll(10, TimeUnit.SECONDS));
            // The icon is hidden once the device ends the call.
            assertNull(callIcon());

            // outgoing call, accepted and hung up by the other side
            assertEquals(1, MobileTelephonyBridge.connect("5550999"));
            assertEquals("incoming " + device, remoteCalls.poll(10, TimeUnit.SECONDS));
            server.accept("5550999", device);
            assertEquals("1 5550999 ", nextEvent(bridge));
            server.terminate("5550999", device);
            assertEquals("2 5550999 ", nextEvent(bridge));
            assertNull(callIcon());

            // Stopped before the device manager closes, while the connection is still open.
            bridge.stop();
            wma.stop();
        } finally {
            MtaServerProcessTest.closeDeviceManager(connection);
        }
    }
}
