package com.sun.impngemulator;

import static com.sun.jme.toolkit.deviceadapter.DeviceProcesses.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.impngemulator.mmio.TabMMIO;
import com.sun.jme.emulator.ui.frame.DeviceFrame;
import com.sun.jme.toolkit.bootstrap.Container;
import com.sun.jme.toolkit.bootstrap.Namespace;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.ueiproxy.MIDletSuiteDescriptor;
import com.sun.jme.toolkit.ui.accesspoint.AccessPointProxyServer;
import com.sun.jme.toolkit.ui.actions.RunMIDletSuiteAction;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The embedded-device emulator (module emulator) in this process, with a device manager of its own
 * and the device runtime as its VM (needs a display): its window shows the AMS, GPIO, I2C and MMIO
 * tabs; an IMlet installed and run through RunMIDletSuiteAction sets an output pin, follows an input
 * pin toggled in the external events window, and writes MMIO memory that the MMIO tab shows.
 */
class EmbeddedEmulatorWindowTest {
    @TempDir
    File home;

    /**
     * Depth-first collection that includes c itself.
     */
    static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /**
     * The pin table is the one with four columns: the id in column 0 and the boolean state in
     * column 3.
     */
    static boolean pinShown(TabGPIO tab, int id) {
        for (JTable table : all(tab, JTable.class)) {
            if (table.getColumnCount() == 4) {
                for (Object row : ((DefaultTableModel) table.getModel()).getDataVector()) {
                    Vector<?> cells = (Vector<?>) row;
                    if (cells.get(0).equals(id)) {
                        return (Boolean) cells.get(3);
                    }
                }
            }
        }
        throw new AssertionError("no pin " + id);
    }

    static void click(Component dialog, String key) throws Exception {
        // The resource text is compared with '&' removed.
        String text = ToolkitResources.getString(key).replace("&", "");
        for (AbstractButton b : all(SwingUtilities.getWindowAncestor(dialog), AbstractButton.class)) {
            if (text.equals(b.getText())) {
                // Posted rather than awaited: a click that opens a modal dialog would not return
                // until the dialog closes.
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static void resetAccessPointServer() throws Exception {
        // The server is held in a static field. Clearing it lets this in-process emulator create
        // its own, before the run and again after it.
        Field instance = AccessPointProxyServer.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    File suite() throws Exception {
        Manifest m = new Manifest();
        Attributes a = m.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("MIDlet-Name", "GpioMmio");
        a.putValue("MIDlet-Vendor", "Test");
        a.putValue("MIDlet-Version", "1.0");
        a.putValue("MIDlet-1", "GpioMmio, , " + GpioMmioImlet.class.getName());
        File jar = new File(home, "gpiommio.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()), m)) {
            String name = GpioMmioImlet.class.getName().replace('.', '/') + ".class";
            out.putNextEntry(new JarEntry(name));
            try (InputStream in = GpioMmioImlet.class.getResourceAsStream("/" + name)) {
                in.transferTo(out);
            }
        }
        return jar;
    }

    @Test
    void windowTabsShowTheDevice() throws Exception {
        // Skipped without a display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Process deviceManager = container(home, "device-manager").start();
        ObjectServerConnection connection = connect(deviceManagerAddress(home), "device-manager");
        DeviceManager manager = connection.findObject(DeviceManager.class, "DeviceManager");
        DeviceStateManager states = connection.findObject(DeviceStateManager.class, "DeviceRegistrationManager");
        int id = manager.lookupDeviceId("EmbeddedDevice1");
        // The properties set below are restored from this copy in both failure paths.
        Properties saved = (Properties) System.getProperties().clone();
        // The context class loader is put back after setup.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Namespace ns = null;
        try {
            System.setProperty("user.home", home.toString());
            System.setProperty("emulator.home", new File("").getAbsolutePath());
            System.setProperty("device", "EmbeddedDevice");
            System.setProperty("device.name", "EmbeddedDevice1");
            System.setProperty("device.id", "" + id);
            System.setProperty("device.workdir", manager.getDeviceWorkDirectory(id).toString());
            // Each port gets a separate free port.
            System.setProperty("javame.notify.port", "" + freePort());
            for (String port : new String[] {"jdwp.port", "stdout.port", "stderr.port"}) {
                System.setProperty(port, "" + freePort());
            }
            System.setProperty("devicestub.lib", new File("target/native/libdevicestub.so").getAbsolutePath());
            resetAccessPointServer();
            Container container = new Container();
            container.setModulesDir(new File("toolkit-lib/modules"));
            container.initClassLoader(loader);
            ns = container.newNamespace();
            ns.startBatch("object-server", System.getProperties());
            ns.installRootObject("ObjectServer");
            ns.registerSingleObject(new CountDownLatch(1), "shutdown-latch");
            ns.registerSingleObject(new AtomicInteger(), "return-code");
            ns.registerSingleObject(new ArrayList<String>(Arrays.asList("-Xdevice:EmbeddedDevice", "-Xdeviceid:" + id)),
                    "args");
            ns.startBatch("emulator", System.getProperties());
        } catch (Exception e) {
            // Setup failed before the second try, whose finally would restore them, so restore
            // here.
            System.setProperties(saved);
            throw e;
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
        try {
            // Up to 30 s.
            waitFor(() -> states.getDeviceState(id).isConnected(), 30, "the emulator did not register");
            JTabbedPane tabs = all(ns.findObject(DeviceFrame.class, "deviceFrame"), JTabbedPane.class).get(0);
            assertEquals(Arrays.asList("AMS", "GPIO", "I2C", "MMIO"),
                    Arrays.asList(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2), tabs.getTitleAt(3)));
            assertEquals("80 (EEPROM)", all(ns.findObject(TwoHexAreaTab.class, "tabI2C"), JComboBox.class).get(0)
                    .getSelectedItem());

            // AMS: install and run the IMlet through RunMIDletSuiteAction
            RunMIDletSuiteAction ams = ns.findObject(RunMIDletSuiteAction.class, "runMidletSuite");
            JList<?> suites = all(ns.findObject(TabAms.class, "tabAms"), JList.class).get(0);
            // The private executor becomes non-null once the action has connected to the device.
            Field executor = RunMIDletSuiteAction.class.getDeclaredField("amsExecutor");
            executor.setAccessible(true);
            waitFor(() -> {
                try {
                    return executor.get(ams) != null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }, 20, "the AMS action did not connect to the device");
            // the device manager's adapter did not start this in-process emulator: its debug port is the one set here
            Field adapterField = RunMIDletSuiteAction.class.getDeclaredField("deviceAdapter");
            adapterField.setAccessible(true);
            Object adapter = adapterField.get(ams);
            // Only getJdwpPort is answered from jdwp.port. Every other call goes to the real
            // adapter.
            adapterField.set(ams, Proxy.newProxyInstance(loader, new Class<?>[] {DeviceAdapter.class},
                    (p, m, a) -> m.getName().equals("getJdwpPort") ? Integer.getInteger("jdwp.port") : m.invoke(adapter, a)));
            // the menu's Run MIDlet suite: browse for the suite, keep the domain, OK installs and runs it
            File jar = suite();
            // actionPerformed opens a modal dialog, so it is posted to the event thread.
            SwingUtilities.invokeLater(() -> ams.actionPerformed(null));
            String title = ToolkitResources.getString("RUN_MIDLET_SUITE.TITLE");
            JTextField path = all(showing(title), JTextField.class).get(0);
            assertNotNull(all(showing(title), JComboBox.class).get(0).getSelectedItem());
            click(path, "RUN_MIDLET_SUITE.BROWSE");
            JFileChooser chooser = all(showing(UIManager.getString("FileChooser.openDialogTitleText")), JFileChooser.class).get(0);
            // The chooser is driven on the event thread.
            SwingUtilities.invokeAndWait(() -> {
                chooser.setSelectedFile(jar);
                chooser.approveSelection();
            });
            waitFor(() -> jar.getAbsolutePath().equals(path.getText()), 10, "the chosen suite is not in the dialog");
            click(path, "RUN_MIDLET_SUITE.OK");
            waitFor(() -> suites.getModel().getSize() == 1, 20, "the suite was not installed");
            String wait = ToolkitResources.getString("IMP-NG.PLEASE_WAIT");
            // The wait dialog must still be open right after the install finishes.
            assertTrue(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog
                    && wait.equals(((JDialog) w).getTitle())), "no wait dialog");
            assertEquals("GpioMmio", ams.getMIDletSuitesDescriptors()[0].getName());

            // GPIO: an output the IMlet sets shows; an input toggled in the external events reaches it
            TabGPIO gpio = ns.findObject(TabGPIO.class, "tabGPIO");
            waitFor(() -> pinShown(gpio, 1), 20, "output pin 1 not shown");
            // Pin 2 is still off before input pin 3 is toggled.
            assertFalse(pinShown(gpio, 2));
            TabMMIO mmio = ns.findObject(TabMMIO.class, "tabMMIO");
            // Selecting the first MMIO row makes the hex view show that block.
            SwingUtilities.invokeAndWait(() -> all(mmio, JTable.class).get(0).setRowSelectionInterval(0, 0));
            JToggleButton pin3 = all(ns.findObject(GpioEventGenPanel.class, "gpioEvents").getGUI(), JToggleButton.class)
                    .get(0);
            // Toggling input pin 3 should make the IMlet set pin 2.
            SwingUtilities.invokeAndWait(pin3::doClick);
            waitFor(() -> pinShown(gpio, 2), 20, "the IMlet did not follow input pin 3");

            // MMIO: the IMlet's write shows in the hex view of the selected block
            waitFor(() -> all(mmio, JTextArea.class).stream().anyMatch(t -> t.getText().contains("49 4D 4C 45 54")), 10,
                    "the MMIO write is not shown");

            // stop and remove the suite, each with its wait dialog
            MIDletSuiteDescriptor installed = ams.getMIDletSuitesDescriptors()[0];
            ams.stopMIDletSuite(installed);
            ams.removeMIDletSuite(installed);
            waitFor(() -> suites.getModel().getSize() == 0, 20, "the suite was not removed");
        } finally {
            // The namespace closes before the properties are restored. The device manager gets 20
            // s to exit after closeDeviceManager and is then killed.
            ns.close();
            resetAccessPointServer();
            System.setProperties(saved);
            manager.closeDeviceManager();
            connection.close();
            if (!deviceManager.waitFor(20, TimeUnit.SECONDS)) {
                deviceManager.destroyForcibly();
            }
        }
    }
}
