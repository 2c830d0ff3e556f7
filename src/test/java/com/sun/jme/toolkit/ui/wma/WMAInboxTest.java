package com.sun.jme.toolkit.ui.wma;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.impl.MMSImpl;
import com.sun.jme.toolkit.wmatool.impl.WMAToolImpl;
import com.sun.kvem.midp.io.j2se.wma.client.WMAClientBridge;
import com.sun.kvem.midp.io.j2se.wma.client.WmaTestConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WMAInboxTest {
    private WmaTestConnection dm;
    private WMAClientBridge emulatorBridge;
    private WMAInbox inbox;
    private WMAToolImpl tool;

    /** The inbox of an emulator whose application took SMS port 5001 gets 3 messages: SMS to ports 0 and 5000, an MMS. */
    @BeforeEach
    void receiveMessages() throws Exception {
        dm = new WmaTestConnection();
        emulatorBridge = new WMAClientBridge();
        emulatorBridge.setDeviceManagerConnection(dm);
        inbox = new WMAInbox();
        inbox.setWmaClientBridge(emulatorBridge);
        inbox.start();
        emulatorBridge.start();
        // Port 5001 is taken by the application, so the SMS sent there goes to it and only the
        // other three messages reach the inbox.
        emulatorBridge.getClient().registerSMSPort(5001);
        tool = dm.startTool(null);
        String device = emulatorBridge.getPhoneNumber();
        for (int port : new int[] {0, 5000, 5001}) {
            SMS sms = tool.createSMS();
            sms.setDestinationPhoneNumber(device);
            sms.setDestinationPort(port);
            sms.setTextData("to port " + port);
            tool.sendMessage(sms);
        }
        MMS mms = tool.createMMS();
        mms.addAddress(MMS.AddressType.TO, device);
        mms.setSubject("Photo");
        MessagePart part = tool.createMessagePart();
        part.setContentId("id0");
        part.setMimeType("image/png");
        part.setContentLocation("duke.png");
        part.setContent(new byte[] {1, 2, 3});
        mms.addPart(part);
        tool.sendMessage(mms);
        // Waits up to 50 × 100 ms = 5 s for delivery. It does not fail by itself; the tests check
        // the count.
        for (int i = 0; i < 50 && inbox.getMessagesCount() < 3; i++) {
            Thread.sleep(100);
        }
    }

    @AfterEach
    void stop() throws Exception {
        emulatorBridge.stop();
        inbox.stop();
        // Stops the server that the connection started in its constructor, after the bridges that
        // use it.
        dm.wmaServer.stop();
    }

    @Test
    void listsTheMessagesNoApplicationTakes() throws Exception {
        assertEquals(3, inbox.getMessagesCount());
        // The signature lines are type, digits, sender number, port and encoding. The message to
        // port 0 comes first.
        assertTrue(inbox.getMessageSignature(0).matches("sms\n\\d+\n" + tool.getPhoneNumber() + "\n0\ngsm7bit"),
                inbox.getMessageSignature(0));
        assertTrue(inbox.getMessageSignature(1).startsWith("sms\n"), inbox.getMessageSignature(1));
        assertTrue(inbox.getMessageSignature(2).startsWith("mms\n"), inbox.getMessageSignature(2));
        MMSImpl mms = new MMSImpl();
        mms.parseData(inbox.getMessagePayload(2));
        assertEquals("Photo", mms.getSubject());
        assertEquals("duke.png", mms.getParts().get(0).getContentLocation());
        assertArrayEquals(new byte[] {1, 2, 3}, mms.getParts().get(0).getContent());
    }

    /**
     * Returns the first component of the type in depth-first order, skipping `not`. Passing the
     * first table finds the second one.
     */
    private static <T> T find(Container container, Class<T> type, Component not) {
        List<Component> found = new ArrayList<Component>();
        collect(container, found);
        for (Component c : found) {
            if (type.isInstance(c) && c != not) {
                return type.cast(c);
            }
        }
        return null;
    }

    private static void collect(Container container, List<Component> found) {
        for (Component c : container.getComponents()) {
            found.add(c);
            if (c instanceof Container) {
                collect((Container) c, found);
            }
        }
    }

    @Test
    void showsTheMmsPartsAndSavesOne(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        SwingUtilities.invokeAndWait(() -> inbox.actionPerformed(null));
        JDialog dialog = null;
        // Keeps the last visible dialog found.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isVisible()) {
                dialog = (JDialog) w;
            }
        }
        JTable messages = find(dialog, JTable.class, null);
        // Selecting row 2, the MMS, fills the parts table.
        SwingUtilities.invokeAndWait(() -> messages.getSelectionModel().setSelectionInterval(2, 2));
        JTable parts = find(dialog, JTable.class, messages);
        Object[] cells = new Object[2];
        // Column 1 holds the content location and column 5 the save button. The cells are read on
        // the event thread.
        SwingUtilities.invokeAndWait(() -> { cells[0] = parts.getValueAt(0, 1); cells[1] = parts.getValueAt(0, 5); });
        assertEquals("duke.png", cells[0]);
        // This uses invokeLater, not invokeAndWait, because the click opens a modal file chooser
        // and the call would not return until the chooser closed.
        SwingUtilities.invokeLater(((JButton) cells[1])::doClick);
        JFileChooser chooser = null;
        // Polls for up to 5 s for a visible window, other than the inbox, that holds the chooser.
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isVisible() && w != dialog && chooser == null) {
                    chooser = find(w, JFileChooser.class, null);
                }
            }
        }
        File target = dir.resolve("saved.png").toFile();
        JFileChooser saveDialog = chooser;
        SwingUtilities.invokeAndWait(() -> {
            saveDialog.setSelectedFile(target);
            saveDialog.approveSelection();
        });
        // Lets the event thread finish what the approval queued before the file is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target.toPath()));
    }
}
