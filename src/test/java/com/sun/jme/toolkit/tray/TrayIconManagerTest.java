/*
 * Checks the tray: its popup menu orders items by section and position, and the output item opens
 * a window with the "VM" logger's events. Rows are added to the output table on the event thread
 * even when logging happens elsewhere. A device manager started with a tray must leave no ERROR in
 * its log. Menu items are clicked by calling their listeners directly, and the private popup of
 * the Java6Adapter is read by reflection.
 */
package com.sun.jme.toolkit.tray;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.jsr253.server.MtaServerProcessTest;
import com.sun.jme.toolkit.remoting.client.rmiimpl.ObjectServerConnectionImpl;
import com.sun.jme.toolkit.tray.items.ExitItem;
import com.sun.jme.toolkit.tray.items.OutputItem;
import com.sun.jme.toolkit.tray.items.ui.OutputFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tray's menu (items by section and position), its output window and its exit item. */
class TrayIconManagerTest {

    /**
     * Calls each listener with a synthetic ACTION_PERFORMED event, so no real menu or mouse is
     * needed.
     */
    static void click(MenuItem item) {
        for (ActionListener l : item.getActionListeners()) {
            l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
        }
    }

    /**
     * Depth-first search for the first JTable under the container, or null if there is none.
     */
    static JTable table(Container c) {
        for (Component child : c.getComponents()) {
            JTable t = child instanceof JTable ? (JTable) child : child instanceof Container ? table((Container) child) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    void menuOutputWindowAndExit() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        TrayIconManager tray = new TrayIconManager();
        // The popup read below is a private field of this adapter, so the adapter type is checked
        // first.
        assertTrue(tray.adapter instanceof Java6Adapter);
        CountDownLatch latch = new CountDownLatch(1);
        ExitItem exit = new ExitItem();
        // The exit item counts this latch down, and the test checks its count after clicking Exit.
        exit.setShutdownLatch(latch);
        exit.start();
        OutputItem output = new OutputItem();
        // The output item gets the -XenableOutput argument, and the menu check below expects its
        // "Output" label.
        output.setArguments(new ArrayList<String>(Arrays.asList("-XenableOutput")));
        output.start();
        MenuItem other = new MenuItem("other");
        tray.addItem(exit);
        tray.addItem(output);
        // This item sits in the GENERAL section at position 5 and ends up first in the menu, ahead
        // of Output and Exit.
        tray.addItem(new IconItem() {
            public MenuItem getMenuItem() {
                return other;
            }

            public boolean isVisible() {
                return true;
            }

            public IconSection getSection() {
                return IconSection.GENERAL;
            }

            public int getPosition() {
                return 5;
            }
        });
        tray.start();
        Field field = Java6Adapter.class.getDeclaredField("popup");
        field.setAccessible(true);
        PopupMenu popup = (PopupMenu) field.get(tray.adapter);
        // "-" is a separator, which puts Exit apart from the other two items.
        assertEquals(Arrays.asList("other", "Output", "-", "Exit"), Arrays.asList(popup.getItem(0).getLabel(),
                popup.getItem(1).getLabel(), popup.getItem(2).getLabel(), popup.getItem(3).getLabel()));
        tray.showMessage("Phone", "Device registered");

        // the emulators' output (logger VM) shows in the output window
        Logger.getLogger("VM").debug("Hello from the device");
        click(output);
        // Running an empty task with invokeAndWait lets every event-thread task queued before it
        // finish first, so the output frame is shown before the search.
        SwingUtilities.invokeAndWait(() -> { });
        OutputFrame frame = null;
        // Keeps the last visible OutputFrame among all frames of the JVM.
        for (Frame f : Frame.getFrames()) {
            frame = f instanceof OutputFrame && f.isVisible() ? (OutputFrame) f : frame;
        }
        assertNotNull(frame);
        JTable rows = table(frame.getContentPane());
        // The newest event is in the last row, with logger name, level and message in columns 0 to
        // 2.
        int last = rows.getRowCount() - 1;
        assertEquals("VM", rows.getValueAt(last, 0));
        assertEquals("DEBUG", rows.getValueAt(last, 1));
        assertEquals("Hello from the device", rows.getValueAt(last, 2));
        frame.dispose();

        click(exit);
        assertEquals(0, latch.getCount());
        tray.stop();
    }

    @Test
    void outputRowsAreAddedOnTheEventThread() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        OutputFrame frame = new OutputFrame();
        List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
        // Records, for each table model change, whether it ran on the event dispatch thread.
        table(frame.getContentPane()).getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
        Logger logger = Logger.getLogger("OutputFrameTest");
        logger.addAppender(frame.getAppender());
        // This is logged from the test thread, not the event thread.
        logger.info("from a logging thread");
        SwingUtilities.invokeAndWait(() -> { });
        logger.removeAppender(frame.getAppender());
        frame.dispose();
        // Exactly one row change is expected, and it must have run on the event thread.
        assertEquals(List.of(true), onEventThread);
    }

    @Test
    void deviceManagerRunsWithItsTray(@TempDir File home) throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        ObjectServerConnectionImpl connection = new ObjectServerConnectionImpl();
        // Starts and closes the device manager under the name "device-manager-tray", with its log
        // written in the temporary home.
        MtaServerProcessTest.startDeviceManager(home, connection, "device-manager-tray");
        MtaServerProcessTest.closeDeviceManager(connection);
        String log = new String(Files.readAllBytes(new File(home, "device-manager.log").toPath()));
        // The whole log is the failure message, so any ERROR line shows in the report.
        assertFalse(log.contains("ERROR"), log);
    }
}
