/*
 * Builds the MMIO part of the external events tab: the user picks a configured MMIO device, types
 * an event id, and the pair is sent into the emulator through an EventBridge. setMmioManager
 * registers the panel as the manager's event listener, so events the manager fires through
 * eventDispatched take the same dispatchEvent path as the button. start builds the UI and must
 * come after setMmioManager, because the combo box is filled from the manager's device list. Each
 * dispatch runs on a new thread and is dropped while no bridge is set.
 */
package com.sun.impngemulator.mmio;

import com.sun.jme.toolkit.bootstrap.StringUtils;
import com.sun.kvem.ConfigDependentTab;
import com.sun.kvem.ExternalEventManager;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.midp.EventBridge;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.apache.log4j.Logger;

/**
 * Class implements MMIO part of panel "External Events"
 *
 */
public class MMIOEventGenPanel extends JPanel implements EventListener, EventGenUI, ConfigDependentTab {

    /**
     * System event type passed as the first argument of every injectSystemEvent call; the device
     * id and event id follow as its two parameters.
     */
    private static final int EVENT_MMIO = 9300;
    private static final Logger LOGGER = Logger.getLogger(MMIOEventGenPanel.class);

    /**
     * Initial text of the event id field, so the field holds a valid number from the start.
     */
    private static final int DEFAULT_EVENT_ID = 1;
    private JFrame parent;
    private MMIOManager mmioManager;
    private EventBridge eventBridge;
    
    
    /**
     * Filled by setAPIName; stays null until that is called.
     */
    private String[] apiName;

    public void setEventManager(EventBridge eventBridge) {
        this.eventBridge = eventBridge;
    }

    public void setMmioManager(MMIOManager mmioManager) {
        this.mmioManager = mmioManager;
        // Registering this panel means the manager's fireMMIOEvent ends in eventDispatched here
        // and then in dispatchEvent.
        mmioManager.setEventListener(this);
    }

    public void setExternalEventManager(ExternalEventManager externalEventManager) {
        // Only registers this panel with the external event manager; the manager itself is not
        // kept.
        externalEventManager.register(this);
    }

    public void setParent(JFrame parent) {
        this.parent = parent;
    }

    public String getTitle() {
        return ToolkitResources.getString("IMP-NG.TAB_MMIO.TITLE");
    }

    public JPanel getGUI() {
        return this;
    }

    /**
     * Returns null for any event name; the panel supplies no per-event data.
     */
    public String getEventData(String eventName) {
        return null;
    }

    public void setAPIName(String apiName) {
        // The comma-style list is split by StringUtils.parseList and stored as an array, which
        // getAPIName returns as is.
        final List<String> list = StringUtils.parseList(apiName);
        this.apiName = list.toArray(new String[list.size()]);
    }

    public String[] getAPIName() {
        return apiName;
    }

    public void start() {
        createUI();
    }

    @Override
    public void eventDispatched(int id1, int id2) {
        dispatchEvent(id1, id2);
    }

    @Override
    public boolean isEmptyConfiguration() {
        // Needs mmioManager to be set first. A null reader means the configuration file could not
        // be read, and a device count of zero or less also counts as empty.
        final MMIOConfigReader configReader = mmioManager.getConfigReader();
        if (configReader == null || configReader.getDeviceCount() <= 0) {
            return true;
        }
        return false;
    }

    private void createUI() {
        setLayout(new BorderLayout(0, 0));
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // PAGE_START keeps the form at the top of the tab instead of stretching it over the whole
        // height.
        add(getMainPanel(), BorderLayout.PAGE_START);
    }

    private JPanel getMainPanel() {
        // Labels are built in device list order, so combo index i always maps to device i; the
        // send button relies on this to look up the id.
        final String[] devices = new String[mmioManager.getMMIODevices().size()];
        for (int i = 0; i < devices.length; i++) {
            final MMIODevice device = mmioManager.getMMIODevices().get(i);
            // The label pattern comes from resources, with the device id as argument 0 and the
            // name as argument 1.
            devices[i] = MessageFormat.format(ToolkitResources.getString("IMP-NG.TAB_MMIO.DEVICES.FORMAT"),
                    device.getId(), device.getName());
        }

        final JComboBox devicesComboBox = new JComboBox(devices);
        // The document filter set on the next line restricts edits so the field can only become an
        // integer or a lone minus sign.
        final JTextField eventField = new JTextField(String.valueOf(DEFAULT_EVENT_ID));
        ((AbstractDocument) eventField.getDocument()).setDocumentFilter(new EventIDDocumentFilter());
        

        final JButton button = new JButton(
                ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.MMIO.SEND_EVENT_TITLE"));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final int deviceId = mmioManager.getMMIODevices().get(devicesComboBox.getSelectedIndex()).getId();
                // Placeholder value only; it is either replaced by the parsed value or the handler
                // returns early.
                int eventId = -1;
                try {
                    // Can still fail even with the filter, because removals are not filtered: the
                    // field may be empty or hold just "-", and both make parseInt throw, which
                    // shows the wrong-id message.
                    eventId = Integer.parseInt(eventField.getText());
                } catch (NumberFormatException ex) {
                    JOptionPane.showMessageDialog(
                            parent, ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.MMIO.WRONG_EVENT_ID_MSG"));
                    return;
                }
                dispatchEvent(deviceId, eventId);
                // Shown once the send thread is started, not after injection finishes, and also
                // when no bridge is set and dispatchEvent does nothing.
                JOptionPane.showMessageDialog(
                        parent, ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.MMIO.SENT_EVENT_MSG"));
            }
        });

        final JPanel panel = new JPanel();
        // Labels go in column 0 and inputs in column 1 with weightx 1, so only the inputs stretch;
        // the button sits alone in row 2, aligned to the line end.
        panel.setLayout(new GridBagLayout());
        panel.add(new JLabel(ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.MMIO.DEVICE_LABEL")),
                new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(devicesComboBox, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(new JLabel(ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.MMIO.EVENT_ID_LABEL")),
                new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(eventField, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(button, new GridBagConstraints(1, 2, 1, 1, 0, 0,
                    GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    private void dispatchEvent(final int deviceId, final int eventId) {
        // With no bridge set, the event is silently dropped.
        if (eventBridge != null) {
            // A fresh thread for every event keeps injectSystemEvent off the calling thread, which
            // is the Swing event thread when the button is used.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LOGGER.debug("Send MMIO event. Device id: " + deviceId + ", Event id: " + eventId);
                    eventBridge.injectSystemEvent(EVENT_MMIO, deviceId, eventId);
                }
            }, "MMIO Event sending thread").start();
        }
    }

    /**
     * Rejects a whole insert or replace unless the resulting text is an int or a lone "-". It
     * checks the full text the edit would produce, not just the typed characters, and since remove
     * is not overridden, deletions always pass.
     */
    private static class EventIDDocumentFilter extends DocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
                throws BadLocationException {
            final StringBuilder sb = new StringBuilder();
            // The edit is applied to a copy first; for example, with "12" in the field, inserting
            // "3" at offset 1 gives "132", which is accepted, while inserting "a" gives "1a2",
            // which is rejected.
            sb.append(fb.getDocument().getText(0, fb.getDocument().getLength()));
            sb.insert(offset, string);
            if (!valid(sb.toString())) {
                return;
            }
            fb.insertString(offset, string, attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr)
                throws BadLocationException {
            final StringBuilder sb = new StringBuilder();
            sb.append(fb.getDocument().getText(0, fb.getDocument().getLength()));
            // Replaces the selected range [offset, offset + length) in the copy, which covers
            // typing over a selection.
            sb.replace(offset, offset + length, text);
            if (!valid(sb.toString())) {
                return;
            }
            fb.replace(offset, length, text, attr);
        }

        private boolean valid(String str) {
            try {
                // A lone "-" is allowed so a negative id can be typed one character at a time. An
                // empty result and values outside the int range, such as "99999999999", fail
                // parseInt and are rejected.
                if (str.equals("-")) {
                    return true;
                }
                Integer.parseInt(str);
                return true;
            } catch (NumberFormatException nfe) {
                return false;
            }
        }
    }
}
