package com.sun.jme.toolkit.jsr257;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.deviceadapter.DeviceProcesses;
import com.sun.jme.toolkit.jsr257.script.ScriptPanel;
import com.sun.kvem.midp.EventBridge;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tags loaded from tag files are attached to the device, which reads and writes them through NfcBridge. */
class NfcPanelTest {
    @TempDir File dir;
    final BlockingQueue<int[]> deviceEvents = new LinkedBlockingQueue<int[]>();

    /**
     * NfcBridge and the panel each hold the other. A predefined tag name is the base name of its
     * file: poster is read from poster.xml.
     */
    NfcPanel panel(String predefinedTags) {
        EventBridge eventBridge = DeviceProcesses.recordingEventBridge(deviceEvents);
        NfcPanel panel = new NfcPanel();
        panel.setTagsDirectory(dir);
        panel.setPredefinedTags(predefinedTags);
        panel.setPropertyFile(new File(dir, "contactless.properties").getPath());
        NfcBridge bridge = new NfcBridge();
        bridge.setEventManager(eventBridge);
        bridge.setPanel(panel);
        panel.setBridge(bridge);
        return panel;
    }

    /**
     * Depth-first search for the first read-only text area whose text contains "["; editable areas
     * are skipped.
     */
    static String log(Container c) {
        for (Component child : c.getComponents()) {
            String text = child instanceof JTextArea && !((JTextArea) child).isEditable() ? ((JTextArea) child).getText()
                    : child instanceof Container ? log((Container) child) : null;
            if (text != null && text.contains("[")) {
                return text;
            }
        }
        return null;
    }

    void write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
    }

    @Test
    void tagIsAttachedReadAndWrittenByTheDeviceAndAMalformedTagFileIsRefused() throws Exception {
        // Skipped without a display, since the panel and its error dialog are Swing windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        write("poster.xml", "<tag uid='04A224E1C21C80'><property>NDEF_TAG</property><property>ISO14443_CARD</property>"
                + "<record format='NFC_FORUM_RTD' name='urn:nfc:wkt:T' id='g'>Hello</record>"
                + "<record format='NFC_FORUM_RTD' name='urn:nfc:wkt:Sp'><record format='URI' name='http://a.b/'>x</record></record></tag>");
        final NfcPanel panel = panel("poster");
        SwingUtilities.invokeAndWait(panel::start);
        assertEquals("poster", panel.getTag(1).getTitle());
        // The UID is the uid attribute read as hex, two digits per byte: "04A2…" gives 4, 0xA2,
        // and so on.
        assertArrayEquals(new byte[] {4, (byte) 0xA2, 0x24, (byte) 0xE1, (byte) 0xC2, 0x1C, (byte) 0x80}, NfcBridge.getTagUid(1));
        assertArrayEquals(new byte[] {0, 2}, NfcBridge.getTagProperties(1));
        // Tag data is unavailable until the tag is attached.
        assertNull(NfcBridge.readTagData(1), "not attached yet");

        // Lets events queued by start run before the click.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(panel.buttonAttach::doClick);
        assertArrayEquals(new int[] {EventBridge.NFC, 1, 1}, deviceEvents.poll(5, TimeUnit.SECONDS));
        // Record 1 is the Sp record, whose payload is a nested message holding the URI record.
        NDEFMessage read = new NDEFMessage(NfcBridge.readTagData(1), 0);
        assertEquals("Hello", new String(read.getRecord(0).getPayload(), "UTF-8"));
        assertEquals("x", new String(read.getRecord(1).getNestedNDEFMessage(0).getRecord(0).getPayload(), "UTF-8"));

        NDEFMessage reply = new NDEFMessage(new NDEFRecord[] {
            new NDEFRecord(new NDEFRecordType(NDEFRecordType.MIME, "text/plain"), null, "Bye".getBytes("UTF-8"))});
        // A successful write returns 0 and replaces the tag's message; on a locked tag it returns
        // 2 and logs the refusal.
        assertEquals(0, NfcBridge.writeTagData(1, reply.toByteArray()));
        assertEquals("Bye", new String(panel.getTag(1).getNdefMessage().getRecord(0).getPayload(), "UTF-8"));
        panel.getTag(1).setLocked(true);
        assertEquals(2, NfcBridge.writeTagData(1, reply.toByteArray()));
        assertTrue(log(panel).contains("Tag poster is locked"));

        // a script attaches its own tag
        write("demo.txt", "# demo\nprint going\nattach poster.xml\n");
        find(panel, ScriptPanel.class).run(new File(dir, "demo.txt"));
        // A tag attached by a script gets number 10000, apart from the panel's tag 1.
        assertArrayEquals(new int[] {EventBridge.NFC, 1, 10000}, deviceEvents.poll(5, TimeUnit.SECONDS));
        assertNotNull(NfcBridge.readTagData(10000));

        // a tag file with an unknown target type is refused with the panel's message
        write("broken.xml", "<tag uid='04A2'><property>NO_SUCH_TYPE</property></tag>");
        final NfcPanel broken = panel("broken");
        // start runs on another thread so this thread can find and close the error dialog it
        // shows; join waits for start to finish afterwards.
        Thread starting = new Thread(broken::start);
        starting.start();
        JDialog dialog = null;
        // Polls every 50 ms for up to 5 seconds; the last showing dialog found is used.
        for (long end = System.currentTimeMillis() + 5000; dialog == null; Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end, "no error dialog");
            for (Window w : Window.getWindows()) {
                dialog = w instanceof JDialog && w.isShowing() ? (JDialog) w : dialog;
            }
        }
        JOptionPane message = find(dialog, JOptionPane.class);
        // The dialog says "from the file" while the log line says only "from".
        assertEquals("Unable to create a tag from the file " + new File(dir, "broken.xml").getAbsolutePath(), message.getMessage());
        final JDialog shown = dialog;
        SwingUtilities.invokeAndWait(shown::dispose);
        starting.join(5000);
        assertTrue(log(broken).contains("Unable to create a tag from " + new File(dir, "broken.xml").getAbsolutePath()));
        // A refused file leaves no tag behind.
        assertNull(broken.getTag(1));
    }

    @Test
    void bytesAfterTheRecordWithTheMessageEndFlagAreNotParsed() throws Exception {
        byte[] message = new NDEFMessage(new NDEFRecord[] {
            new NDEFRecord(new NDEFRecordType(NDEFRecordType.MIME, "text/plain"), null, "Bye".getBytes("UTF-8"))}).toByteArray();
        // Four zero bytes are appended after the record flagged as message end; parsing stops at
        // that record.
        NDEFMessage read = new NDEFMessage(Arrays.copyOf(message, message.length + 4), 0);
        assertEquals(1, read.getNumberOfRecords());
        assertEquals("Bye", new String(read.getRecord(0).getPayload(), "UTF-8"));
    }

    /**
     * Depth-first; returns the first match, or null if there is none.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
