/*
 * Swing dialog that shows the device addresses known to a DeviceAddressManager and lets the user
 * add an IPv4 address or remove the selected one. Add and remove calls go only to the manager. The
 * JList changes only when the manager notifies the listener registered by AddressListModel, which
 * updates its own copy and fires ListDataEvents to the JList. The OK button, the window close box
 * and Escape all run one action that just hides the dialog, so the same instance can be shown
 * again later.
 */
package com.sun.jme.toolkit.tray.items.ui;

import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressListener;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Dialog that allows manipulating the available device addresses.
 *
 */
public class AddressDialog extends JDialog {

    private static final String IP_ADDRESS_REGEX = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}" +
             "(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";

    /**
     * Besides receiving add and remove calls, this object serves as the monitor that
     * AddressListModel locks while taking its snapshot.
     */
    private final DeviceAddressManager addressManager;

    private JTextField addField;

    private JList addressList;

    public AddressDialog(DeviceAddressManager addressManager) {
        // The null Frame owner gives a modeless dialog without a parent window.
        super((Frame) null);
        this.addressManager = addressManager;
        initComponents();
        setLocationRelativeTo(null);
        // The model is set last because addressList is only created in initComponents, and
        // building the model registers a listener with the manager.
        addressList.setModel(new AddressListModel());
    }

    private void initComponents() {
        JPanel jpMain = new JPanel(new GridBagLayout());
        addField = new JTextField();
        JButton addButton = new JButton();
        JButton removeButton = new JButton();
        addressList = new JList();
        JButton okButton = new JButton();

        setTitle(ToolkitResources.getString("TRAY.ADDRESSES.DIALOG.TITLE"));
        setResizable(false);
        setContentPane(jpMain);
        jpMain.add(addField, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

        ToolkitResources.setLocalizedText(addButton, ToolkitResources.getString("TRAY.ADDRESSES.DIALOG.BUTTON.ADD"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addAddress();
            }
        });
        jpMain.add(addButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                     GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        jpMain.add(new JLabel(ToolkitResources.getString("TRAY.ADDRESSES.LIST.TITLE")),
                   new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                          new Insets(5, 5, 0, 5), 0, 0));

        ToolkitResources.setLocalizedText(removeButton,
                                          ToolkitResources.getString("TRAY.ADDRESSES.DIALOG.BUTTON.REMOVE"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeSelectedAddresses();
            }
        });

        // Only one row can be selected, although removeSelectedAddresses is written to handle
        // several.
        addressList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jpMain.add(new JScrollPane(addressList), new GridBagConstraints(0, 2, 1, 1, 1, 1,
                                                                        GridBagConstraints.WEST,
                                                                        GridBagConstraints.BOTH, new Insets(2, 5, 0, 0),
                                                                        0, 0));
        jpMain.add(removeButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.NONE, new Insets(2, 5, 0, 5), 0, 0));

        ToolkitResources.setLocalizedText(okButton, ToolkitResources.getString("TRAY.ADDRESSES.DIALOG.BUTTON.OK"));
        // This single action is shared by the OK button, the window close handler and the Escape
        // binding. It hides the dialog rather than disposing it.
        final AbstractAction okAction = new AbstractAction() {
            public void actionPerformed(ActionEvent arg0) {
                setVisible(false);
            };
        };
        okButton.addActionListener(okAction);

        jpMain.add(okButton, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Make all buttons equal width
        JButton[] buttons = new JButton[]{addButton, removeButton, okButton};

        // Every button takes the widest preferred width and keeps its own height. For example,
        // widths 60, 75 and 50 all become 75.
        int maxWidth = -1;
        for (JButton button : buttons) {
            maxWidth = Math.max(maxWidth, button.getPreferredSize().width);
        }

        for (JButton button : buttons) {
            button.setPreferredSize(new Dimension(maxWidth, button.getPreferredSize().height));
        }

        // Closing is handled by the listener below, so the close box only hides the dialog, just
        // like OK.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                okAction.actionPerformed(null);
            }
        });
        // Escape is bound anywhere inside the dialog. The action object itself is the key that
        // links the input map to the action map entry on the next line.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), okAction);
        getRootPane().getActionMap().put(okAction, okAction);

        // pack runs after the preferred sizes are set so the layout uses the equal button widths.
        pack();
    }

    /**
     * The text becomes a DeviceIpAddress before the regex check. Text that fails the regex is
     * turned into an UnknownHostException so it gets the same "incorrect" message. A duplicate,
     * found with equals against the list model, shows its own message and is not sent to the
     * manager. The text field is not cleared, and the list grows only when the manager reports the
     * addition.
     */
    private void addAddress() {
        try {
            DeviceIpAddress address = new DeviceIpAddress(addField.getText());
            if (!addField.getText().matches(IP_ADDRESS_REGEX))
                throw new UnknownHostException();

            // Check if address is contained in the list and inform the user.
            ListModel model = addressList.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                if (address.equals(model.getElementAt(i))) {
                    JOptionPane.showMessageDialog(AddressDialog.this, ToolkitResources.getString("TRAY.ADDRESSES.ERROR.ADDRESS_ALREADY_EXISTS"),
                            getTitle(),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            addressManager.addDeviceAddress(address);
        } catch (UnknownHostException ex) {
            JOptionPane.showMessageDialog(AddressDialog.this, ToolkitResources.getString("TRAY.ADDRESSES.ERROR.ADDRESS_INCORRECT"),
                                          getTitle(),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    private void removeSelectedAddresses() {
        // When nothing is selected, getSelectedValues gives an empty array, so the loop simply
        // does nothing.
        final Object[] addr = addressList.getSelectedValues();
        if (addr == null) {
            return;
        }

        for (Object deviceAddress : addr) {
            // Each selected value is cast to DeviceAddress and removed from the manager. The row
            // disappears only if the manager then reports a removal with type 0.
            addressManager.removeDeviceAddress((DeviceAddress) deviceAddress);
        }
    }

    /**
     * 
     * It is a list model of the currently active device addresses. It is listening for device address changes and
     * updates the list respectively.
     * 
     */
    private class AddressListModel implements ListModel {

        /**
         * This starts as a copy of the manager's addresses. After that, only the listener
         * callbacks below change it, and the JList reads from this copy.
         */
        private List<DeviceAddress> addresses = new ArrayList<DeviceAddress>();

        /**
         * Being a set, a listener registered twice is stored, and notified, only once.
         */
        private Set<ListDataListener> listeners = new HashSet<ListDataListener>();

        public AddressListModel() {
            // The snapshot and the listener registration both happen while this thread holds the
            // manager's monitor.
            synchronized (addressManager) {
                addresses = new ArrayList<DeviceAddress>(Arrays.asList(addressManager.getDeviceAddresses()));
                addressManager.addDeviceAddressListener(new DeviceAddressListener() {

                    // A new address is appended and announced at the last index. For example, with
                    // three entries it goes to index 3 and intervalAdded fires with (3, 3). An
                    // address already present, by equals, is not added again. Its row only gets a
                    // contentsChanged event.
                    public void deviceAddressAdded(DeviceAddress deviceAddress, int type) {
                        int index = addresses.indexOf(deviceAddress);
                        if (index == -1) { // add the new device
                            addresses.add(deviceAddress);
                            for (Iterator it = listeners.iterator(); it.hasNext();) {
                                ListDataListener listener = (ListDataListener) it.next();
                                listener.intervalAdded(new ListDataEvent(AddressListModel.this, ListDataEvent.INTERVAL_ADDED,
                                        addresses.size() -1, addresses.size() -1));
                            }
                        } else { // refresh the existing entry
                            for (Iterator it = listeners.iterator(); it.hasNext();) {
                                ListDataListener listener = (ListDataListener) it.next();
                                listener.contentsChanged(new ListDataEvent(AddressListModel.this, ListDataEvent.CONTENTS_CHANGED,
                                        index, index));
                            }
                        }
                    }

                    // Type 0 removes the entry and fires intervalRemoved at its former index, and
                    // an unknown address is ignored. Any other type keeps the entry and only fires
                    // contentsChanged at the index found.
                    public void deviceAddressRemoved(DeviceAddress deviceAddress, int type) {
                        int index = addresses.indexOf(deviceAddress);
                        if (type == 0) { // fully remove the address
                            if (index == -1) {
                                return;
                            }
                            addresses.remove(index);
                            for (ListDataListener listener : listeners) {
                                listener.intervalRemoved(new ListDataEvent(AddressListModel.this, ListDataEvent.INTERVAL_REMOVED,
                                        index, index));
                            }
                        } else { // refresh the existing entry
                            for (Iterator it = listeners.iterator(); it.hasNext();) {
                                ListDataListener listener = (ListDataListener) it.next();
                                listener.contentsChanged(new ListDataEvent(AddressListModel.this, ListDataEvent.CONTENTS_CHANGED,
                                        index, index));
                            }
                        }
                    }

                });
            }
        }

        @Override
        public int getSize() {
            return addresses.size();
        }

        @Override
        public Object getElementAt(int index) {
            // This relies on ArrayList.get, which throws for an index outside 0 to getSize()-1.
            return addresses.get(index);
        }

        @Override
        public void addListDataListener(ListDataListener l) {
            listeners.add(l);
        }

        @Override
        public void removeListDataListener(ListDataListener l) {
            listeners.remove(l);
        }

    }

}
