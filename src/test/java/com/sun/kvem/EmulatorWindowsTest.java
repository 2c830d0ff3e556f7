package com.sun.kvem;

import static com.sun.jme.toolkit.deviceadapter.DeviceProcesses.showing;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.emulator.ui.frame.DeviceFrame;
import com.sun.jme.toolkit.bootstrap.Container;
import com.sun.jme.toolkit.bootstrap.Namespace;
import com.sun.jme.toolkit.ui.accesspoint.AccessPointProxyServer;
import com.sun.kvem.midp.EventBridge;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The emulator's windows as the container builds them from toolkit-lib/modules (needs a display). */
class EmulatorWindowsTest {

    /**
     * Stands in for user.home so that the settings written on exit land in a directory the test
     * can inspect.
     */
    @TempDir Path home;

    static <T> T find(java.awt.Container c, Class<T> type) {
        return find(c, type, t -> true);
    }

    static <T> T find(java.awt.Container c, Class<T> type, Predicate<T> test) {
        for (java.awt.Component child : c.getComponents()) {
            // Searches depth-first, pre-order, so a matching component is returned before anything
            // inside it.
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
            if (child instanceof java.awt.Container) {
                T found = find((java.awt.Container) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clears the server's static INSTANCE so that the next container starts its own. This is done
     * before start-up and again after close.
     */
    static void resetAccessPointServer() throws Exception {
        Field instance = AccessPointProxyServer.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    void windowsOpenFromTheModuleTreeAndTheMenuActionsWork() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        String userHome = System.getProperty("user.home");
        // user.home points at the temp dir only while the modules start, yet the files checked at
        // the end are written under it.
        System.setProperty("user.home", home.toString());
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        resetAccessPointServer();
        Container container = new Container();
        CountDownLatch shutdown = new CountDownLatch(1);
        Namespace ns;
        try {
            container.setModulesDir(new File("toolkit-lib/modules"));
            container.initClassLoader(loader);
            ns = container.newNamespace();
            // The exit action counts this latch down, which is checked at the end.
            ns.registerSingleObject(shutdown, "shutdown-latch");
            ns.startBatch("emulator-ui-window-external-events", System.getProperties());
        } finally {
            // Restores the context class loader and user.home even when start-up fails.
            Thread.currentThread().setContextClassLoader(loader);
            System.setProperty("user.home", userHome);
        }
        DeviceFrame deviceFrame = ns.findObject(DeviceFrame.class, "deviceFrame");
        // the External Events Generator with its tabs
        ((Action) ns.findObject("externalEvents")).actionPerformed(null);
        Frame events = null;
        for (Frame f : Frame.getFrames()) if ("External Events Generator".equals(f.getTitle())) events = f;
        JTabbedPane tabs = find(events, JTabbedPane.class);
        // There are six tabs, with Access Points at index 3 and Contactless at index 5.
        assertEquals(6, tabs.getTabCount());
        assertEquals("Contactless", tabs.getTitleAt(5));
        assertEquals("Access Points", tabs.getTitleAt(3));
        // Always on top: the View menu's check item
        AbstractButton onTop = ns.findObject(AbstractButton.class, "menuBar.view.alwaysOnTop");
        SwingUtilities.invokeAndWait(onTop::doClick);
        assertTrue(deviceFrame.isAlwaysOnTop());
        // Locale: the chosen locale reaches EventBridge
        Action locale = ns.findObject(Action.class, "menuBar.device.locale");
        // Uses invokeLater because the locale dialog is modal and would hold an invokeAndWait call
        // until it closed.
        SwingUtilities.invokeLater(() -> locale.actionPerformed(new ActionEvent(deviceFrame, 0, null)));
        JDialog dialog = null;
        // Polls for up to 100 × 100 ms = 10 s for the dialog to show.
        for (int i = 0; dialog == null && i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
        }
        JDialog chooser = dialog;
        SwingUtilities.invokeAndWait(() -> {
            find(chooser.getContentPane(), JComboBox.class).setSelectedItem("de-DE");
            find(chooser.getContentPane(), JButton.class, b -> "OK".equals(b.getText())).doClick();
        });
        // Flushes the event thread so the OK handler has run before the locale is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("de-DE", ns.findObject(EventBridge.class, "eventBridge").getEventData("LOCALE"));
        // About, its More information and Copy; Help topics
        Action about = ns.findObject(Action.class, "menuBar.help.about");
        SwingUtilities.invokeLater(() -> about.actionPerformed(null));
        JDialog aboutDialog = (JDialog) showing("About Emulator");
        // The More information button opens a modal dialog, so it is also clicked through
        // invokeLater.
        SwingUtilities.invokeLater(() -> find(aboutDialog.getContentPane(), JButton.class,
                b -> "showConfiguration".equals(b.getActionCommand())).doClick());
        JDialog config = (JDialog) showing("Configuration");
        SwingUtilities.invokeAndWait(() -> find(config.getContentPane(), JButton.class,
                b -> "copy".equals(b.getActionCommand())).doClick());
        // Copy put the whole text area content on the system clipboard.
        assertEquals(find(config.getContentPane(), JTextArea.class).getText(),
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        Action help = ns.findObject(Action.class, "menuBar.help.helpTopics");
        // Closes the modal Configuration dialog and the About dialog before opening help.
        SwingUtilities.invokeAndWait(() -> {
            find(config.getContentPane(), JButton.class, b -> "ok".equals(b.getActionCommand())).doClick();
            aboutDialog.setVisible(false);
            help.actionPerformed(null);
        });
        showing("Emulator Help");
        // Exit ends the process; the always-on-top state is saved on the way out
        ((Action) ns.findObject("menuBar.application.exit")).actionPerformed(null);
        // The exit action counted the latch down while the test process keeps running.
        assertEquals(0, shutdown.getCount());
        ns.close();
        // Leaves no server instance behind for later tests.
        resetAccessPointServer();
        assertTrue(Files.readString(home.resolve(".jme-toolkit/toolkits/1.0/work/emulator/view.xml"))
                .contains("alwaysOnTop=\"true\""));
        assertTrue(Files.exists(home.resolve(".jme-toolkit/toolkits/1.0/work/emulator/accesspoints/accesspoints.1")));
    }
}
