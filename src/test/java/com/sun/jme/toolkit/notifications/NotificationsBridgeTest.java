/*
 * Checks that notifications announced through the static NotificationsBridge.announce appear in a
 * DefaultNotificationView, and that the user's select or dismiss reaches the device as an event.
 * setUp gives a fresh bridge a recording event bridge that fills deviceEvents, starts the view and
 * makes the bridge the view's action listener. Each test then hands the view to the bridge and
 * starts it, and tearDown stops it. The view changes after announce returns, so the tests poll for
 * visibility and text with five-second limits.
 */
package com.sun.jme.toolkit.notifications;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.deviceadapter.DeviceProcesses;
import com.sun.kvem.midp.EventBridge;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Notifications announced by the device reach the view; the user's answer goes back as a device event. */
class NotificationsBridgeTest {
    /**
     * The recording event bridge built in setUp puts each device event here, and the tests compare
     * them as {NOTIFICATION_ACTION, notification id, action}.
     */
    final BlockingQueue<int[]> deviceEvents = new LinkedBlockingQueue<int[]>();
    final DefaultNotificationView view = new DefaultNotificationView();
    NotificationsBridge bridge;

    @BeforeEach
    void setUp() {
        EventBridge eventBridge = DeviceProcesses.recordingEventBridge(deviceEvents);
        bridge = new NotificationsBridge();
        bridge.setEventBridge(eventBridge);
        view.start();
        // Without this registration, select and dismiss on the view would not reach the bridge,
        // and no events would appear in deviceEvents.
        view.setNotificationActionListener(bridge);
    }

    @AfterEach
    void tearDown() {
        bridge.stop();
    }

    /**
     * Depth-first search that returns the first component of the type. A nested container is
     * searched only when it holds a match, and the result is null when there is none anywhere.
     */
    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container && find((Container) child, type) != null) {
                return find((Container) child, type);
            }
        }
        return null;
    }

    /**
     * Polls every 20 ms until the component's visibility matches, and fails with the message once
     * five seconds have passed.
     */
    static void waitFor(Component c, boolean visible) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; c.isVisible() != visible; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end, "visible should be " + visible);
        }
    }

    @Test
    void announcedNotificationShowsAndItsSelectionReachesTheDevice() throws Exception {
        JPanel owner = new JPanel();
        // The owner starts hidden, so waiting for it to become visible proves the view showed it.
        owner.setVisible(false);
        view.setOwner(owner);
        bridge.setNotificationView(view);
        bridge.start();

        // An empty text and null icon data still give the text "New SMS" and an icon, as the next
        // two asserts require.
        assertEquals(0, NotificationsBridge.announce(7, 5, "", null, 0, 0, true, 0, 1, 3));
        waitFor(owner, true);
        assertEquals("New SMS", find(view, JTextArea.class).getText());
        assertNotNull(find(view, JLabel.class).getIcon());

        // a second one waits until the first is answered
        assertEquals(0, NotificationsBridge.announce(8, 6, "Meeting", new int[] {-1, -1, -1, -1}, 2, 2, false, 0, 1, 3));
        // Answering the first notification sends action 2 for id 7, and the queued notification 8
        // then replaces the text.
        view.select();
        assertArrayEquals(new int[] {EventBridge.NOTIFICATION_ACTION, 7, 2}, deviceEvents.poll(5, TimeUnit.SECONDS));
        for (long end = System.currentTimeMillis() + 5000; !"Meeting".equals(find(view, JTextArea.class).getText()); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        waitFor(owner, true);
        // The width 2 comes from the second announce's arguments.
        assertEquals(2, find(view, JLabel.class).getIcon().getIconWidth());

        // a removed one never queued is refused and leaves the one on show; removing that one hides the view
        assertEquals(-1, NotificationsBridge.announce(9, 6, "x", null, 0, 0, false, 0, 3, 3));
        assertTrue(owner.isVisible());
        view.dismiss();
        assertArrayEquals(new int[] {EventBridge.NOTIFICATION_ACTION, 8, 1}, deviceEvents.poll(5, TimeUnit.SECONDS));
        assertEquals(0, NotificationsBridge.announce(10, 6, "y", null, 0, 0, false, 0, 1, 3));
        waitFor(owner, true);
        // The same id 10 with its ninth argument changed from 1 to 3 removes the notification and
        // hides the owner.
        assertEquals(0, NotificationsBridge.announce(10, 6, "y", null, 0, 0, false, 0, 3, 3));
        waitFor(owner, false);
    }

    @Test
    void notificationFrameShowsTheView() throws Exception {
        // Only this test builds a frame, so only this test is skipped without a display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        DefaultNotificationFrame frame = new DefaultNotificationFrame();
        frame.setView(view);
        bridge.setNotificationView(frame.getView());
        bridge.start();
        NotificationsBridge.announce(1, 0, "Alice", null, 0, 0, true, 0, 1, 1);
        waitFor(frame, true);
        // The title is "Call", not the notification text "Alice".
        assertEquals("Call", frame.getTitle());
        view.dismiss();
        waitFor(frame, false);
        frame.dispose();
    }
}
