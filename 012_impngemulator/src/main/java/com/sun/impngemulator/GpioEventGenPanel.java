/*
 * Builds the external-events panel for the GPIO tab. start reads the tab's pins and ports, and for
 * each one not in output mode it adds controls that set its value from the emulator side. A pin
 * gets an on/off toggle and a button that opens a WaveGenerator; a port gets a spinner bounded by
 * its maximum and a Set button. Each control writes to the Pin or Port and then notifies through
 * GpioBridge. The panel also registers as a GpioBridge listener, so iMlet writes update the
 * matching control on the Swing event thread.
 */
package com.sun.impngemulator;

import com.sun.jme.toolkit.bootstrap.StringUtils;
import com.sun.kvem.ConfigDependentTab;
import com.sun.kvem.ExternalEventManager;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * The Event Generation UI (to be placed into
 * External Events Menu) for GPIO tab.
 */
public class GpioEventGenPanel implements EventGenUI, PinChangeValueListener, PortChangeValueListener,
        ConfigDependentTab {
    
    private JFrame parent;
    private final JPanel gui = new JPanel();
    
    /**
     * Number of pin or port panels placed in one grid row before the grid wraps to the next row.
     */
    private static final int ITEMS_PER_ROW = 10;
    
    /** The GPIO Tab that drives this generation of events. */
    private TabGPIO tabGPIO;
    
    private Pin [] pins;
    /**
     * Maps a pin id to its toggle button, for input pins only; pinValueChanged uses it to find the
     * button to update.
     */
    private HashMap<java.lang.Integer, JToggleButton> pinButtons = new HashMap<Integer, JToggleButton>();
    
    /**
     * Maps a port id to its spinner model, for input ports only; portValueChanged looks models up
     * here.
     */
    private HashMap<java.lang.Integer, SpinnerNumberModel> portSpinners = new HashMap<Integer, SpinnerNumberModel>();
    
    private String[] apiName;
    
    public GpioEventGenPanel() {
        
    }
    
    public void setTabGPIO(TabGPIO gpio) {
        this.tabGPIO = gpio;
    }
    
    /**
     * Reads tabGPIO, so setTabGPIO must be called first. Returns without building anything when
     * the tab has no pins and no ports, which leaves gui empty.
     */
    public void start() {
        PinsPorts pp = tabGPIO.getPinsPorts();
        pins = pp.getPins();
        Port [] ports = pp.getPorts(); 
        if (pins.length + ports.length == 0) {
            return ;
        }
        
        // green marks the on state and red the off state; wave labels each pin's wave generator
        // button.
        final ImageIcon green = new ImageIcon(this.getClass().getResource("/green.png"));
        final ImageIcon red = new ImageIcon(this.getClass().getResource("/red.png"));
        final ImageIcon wave = new ImageIcon(this.getClass().getResource("/wave.png"));
        
        BoxLayout gl = new BoxLayout(gui, BoxLayout.Y_AXIS);
        gui.setLayout(new GridBagLayout());
        
        // pins and buttons
        int rows = pins.length / ITEMS_PER_ROW;

        // Upper point for the incomplete row.
        if ((pins.length % ITEMS_PER_ROW) > 0) {
            // Rounds the row count up: 23 pins give 23 / 10 = 2 full rows with a remainder of 3,
            // so rows becomes 3.
            rows++;
        }
        
        JPanel pinsPanel = new JPanel(new GridBagLayout());
        pinsPanel.setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.PINS.TITLE")));
        int col = 0;
        int row = 0;
        // isLastRow gives panels in the last row a bottom inset of 5 and all other rows 0; it is
        // recomputed whenever row advances.
        boolean isLastRow = row == rows - 1;

        // These two buttons are never added to a panel. They are used only to measure the larger
        // preferred size of the on and off labels with their icons.
        final JButton onButton = new JButton(ToolkitResources.getString("IMP-NG.TAB_GPIO.ON"), green);
        final JButton offButton = new JButton(ToolkitResources.getString("IMP-NG.TAB_GPIO.OFF"), red);
        
        // Every pin toggle gets this size, so its size does not change when its text switches
        // between on and off.
        Dimension panelDim = new Dimension(
          Math.max(onButton.getPreferredSize().width, offButton.getPreferredSize().width),
          Math.max(onButton.getPreferredSize().height, offButton.getPreferredSize().height));
        
        // Add pin buttons to the separate panel.
        for (int i = 0; i < pins.length; i++) {
            final Pin pin = pins[i];
            // Only pins not in output mode get controls. Output pins do not advance col either, so
            // input pins are packed into the grid without gaps.
            if(pin.getOutputMode() == false) {
                JPanel pnl = new JPanel();
                pnl.setLayout(new GridBagLayout());
                pnl.setBorder(BorderFactory.createTitledBorder(ToolkitResources.format("IMP-NG.MENU.EXTERNAL_EVENTS.PIN.TITLE", pin.getId())));
                
                final JToggleButton pinButton = new JToggleButton();
                pinButton.setSelectedIcon(green);
                pinButton.setIcon(red);
                pinButton.setSelected(pin.getValue() == true);
                pinButton.setPreferredSize(panelDim);
                if (pin.getValue() == true) {
                    pinButton.setText(ToolkitResources.getString("IMP-NG.TAB_GPIO.ON"));
                } else {
                    pinButton.setText(ToolkitResources.getString("IMP-NG.TAB_GPIO.OFF"));
                }
                
                pinButton.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent event) {
                        boolean value = pinButton.isSelected();
                        if (value) {
                          pinButton.setText(ToolkitResources.getString("IMP-NG.TAB_GPIO.ON"));                                                                             
                        } else {
                          pinButton.setText(ToolkitResources.getString("IMP-NG.TAB_GPIO.OFF"));                         
                        }
                        // Writes the pin as an emulator-side change and notifies the bridge's
                        // listeners. This panel is one of them, so pinValueChanged later calls
                        // setSelected with the same state. The button model ignores an unchanged
                        // selection and fires no item event, so no loop forms.
                        pin.setBoolValueFromEmulator(value);
                        GpioBridge.notifyPinValueChanged(pin.getId(), value);
                    }
                });

                // Registered here so that pinValueChanged can find the button by pin id.
                pinButtons.put(pin.getId(), pinButton);
                
                GridBagConstraints cGBC = new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
                pnl.add(pinButton, cGBC);
                
                JButton waveButton = new JButton(wave);
                // Each generator is built with the parent frame current when start runs, so
                // setParent must come before start for the generators to get the frame.
                final WaveGenerator waveGenerator = new WaveGenerator(pin, parent);
                waveButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        waveGenerator.actionPerformed();
                    }
                });
                
                // Reuses the same constraints with gridy 1, which places the wave button below the
                // toggle.
                cGBC.gridy = 1;
                pnl.add(waveButton, cGBC);
                
                pinsPanel.add(pnl, new GridBagConstraints(col,
                                                    row,
                                                    1,
                                                    1,
                                                    0.0,
                                                    1.0,
                                                    GridBagConstraints.FIRST_LINE_START,
                                                    GridBagConstraints.NONE,
                                                    new Insets(5, 5, isLastRow ? 5 : 0, row == ITEMS_PER_ROW - 1 ? 5 : 0),
                                                    0,
                                                    0));
                // Advances the column, and after ITEMS_PER_ROW input pins wraps to column 0 of the
                // next row; for example, the 11th input pin lands at col 0, row 1.
                col++;
                if (col == ITEMS_PER_ROW) {
                    col = 0;
                    row++;
                    isLastRow = row == rows - 1;
                }
            }
        }
        // A gridx of -1 is GridBagConstraints.RELATIVE. With weightx 1.0, this glue takes the
        // spare width in row 0, while the pin panels, which have weightx 0, keep their preferred
        // widths.
        pinsPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(-1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        // ports and spinners
        rows = ports.length / ITEMS_PER_ROW;
        // Upper point for the incomplete row.
        if ((ports.length % ITEMS_PER_ROW) > 0) {
            rows++;
        }
        col = 0; row = 0; isLastRow = row == rows - 1;
        JPanel portsPanel = new JPanel(new GridBagLayout());
        portsPanel.setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.PORTS.TITLE")));
        for (int i = 0; i < ports.length; i++) {
            final Port port = ports[i];
            if (port.getOutputMode() == false) {    
                JPanel pnl = new JPanel();
                pnl.setLayout(new GridBagLayout());
                pnl.setBorder(BorderFactory.createTitledBorder(ToolkitResources.format("IMP-NG.MENU.EXTERNAL_EVENTS.PORT.TITLE", port.getId())));
                // Limits the spinner to the range 0 through the port's maximum, in steps of 1. The
                // SpinnerNumberModel constructor throws IllegalArgumentException if the port's
                // current value lies outside that range.
                final SpinnerNumberModel model = new SpinnerNumberModel(port.getValue(), 0, port.getMaxValue(), 1);
                portSpinners.put(port.getId(), model);
                JSpinner spinner = new JSpinner(model);
                GridBagConstraints cGBC = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.PAGE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);
                pnl.add(spinner, cGBC);

                JButton setButton = new JButton(ToolkitResources.getString("IMP-NG.EXTERNAL_EVENTS.GPIO.PORT.SET_BUTTON.TITLE"));

                setButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        Number i = model.getNumber();
                        // Writes to the Port directly instead of going through
                        // GpioBridge.setPortValue, so only the spinner model's bounds limit the
                        // value sent here.
                        port.setIntValueFromEmulator(i.intValue());
                        GpioBridge.notifyPortValueChanged(port.getId(), i.intValue());
                    }
                });
                
                // Moves the same constraints to column 1 with weightx 0, so the spinner takes the
                // extra width and the Set button keeps its preferred width.
                cGBC.gridx = 1;
                cGBC.weightx = 0;
                pnl.add(setButton, cGBC);

                portsPanel.add(pnl, new GridBagConstraints(col,
                        row,
                        1,
                        1,
                        1.0,
                        1.0,
                        GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, isLastRow ? 5 : 0, row == ITEMS_PER_ROW - 1 ? 5 : 0),
                        0,
                        0));
                col++;
                if (col == ITEMS_PER_ROW) {
                    col = 0;
                    row++;
                    isLastRow = row == rows - 1;
                }
            }
        }
        
        // From here on, changes reported through GpioBridge's notify methods reach pinValueChanged
        // and portValueChanged. GpioBridge adds each listener only once, so running start again
        // does not register the panel twice.
        GpioBridge.INSTANCE.addPinChangeListener(this);
        GpioBridge.INSTANCE.addPortChangeListener(this);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // A gridy of RELATIVE stacks each added component below the previous one in column 0.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.PAGE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets (5, 5, 5, 5);
        
        // Each section is added only when it has at least one input control, so a tab with only
        // output pins shows no pins box.
        if (hasInputPins()) {
            gui.add(pinsPanel, gbc);
        }
        if (hasInputPorts()) {
            gui.add(portsPanel, gbc);
        }
        // The final glue gets weighty 1, so it absorbs all leftover height and keeps the sections
        // at the top.
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.VERTICAL;
        gui.add(Box.createVerticalGlue(), gbc);
        gui.validate();
        gui.repaint();        
    }

    /**
     * GpioBridge runs listeners on the thread that made the change, which for iMlet writes need
     * not be the Swing event thread; invokeLater moves the update onto that thread. Ids with no
     * button, such as output pins, are ignored. When the selection does change, the button's item
     * listener also runs: it writes the same value back through setBoolValueFromEmulator and
     * notifies the listeners once more.
     */
    public void pinValueChanged(final int id, final boolean value) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                JToggleButton btn = pinButtons.get(id);
                if (null != btn) {
                    btn.setSelected(value);
                }
            }
        });
    }
    
    /**
     * Updates the port spinner on the Swing event thread in the same way. No listener is attached
     * to the spinner model, so this update writes nothing back to the port; only the Set button
     * sends values.
     */
    public void portValueChanged(final int id, final int value) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                SpinnerNumberModel model = portSpinners.get(id);
                if (null != model) {
                    model.setValue(value);
                }
            }
        });        
    }
    
    
    /**
     * Returns the UI (usually JPanel) that is to
     * be rendered within the EventGenUI container.
     * @return The JPanel to be placed inside the EventGenUI dialog.
     */
    public JPanel getGUI() {
        return gui;
    }
    
    /**
     * Allows the various panels to provide data for the
     * event they've just fired to forward to the
     * emulation engine. This panel provides none.
     */
    public String getEventData(String apiNameText) {
        return null;
    }
    
    /**
     * Retrieves a title String object to be used
     * by the EventGenUI that will display this panel.
     */
    public String getTitle() {
        return ToolkitResources.getString("IMP-NG.TAB_GPIO.TITLE");
    }
    
    /**
     * Provides this panel with the list of Externally Addressable Event API(s)
     * that are exposed by the emulation engine for the event provider.
     */
    public void setAPIName(String apiNameText) {
        // Splits the text with StringUtils.parseList and stores the parts as an array, which
        // getAPIName returns.
        List lst = StringUtils.parseList(apiNameText);
        String[] res =  new String[lst.size()];
        res = (String[]) lst.toArray(res);       
        apiName = res;
    }
    
    public String[] getAPIName() {
        return apiName;
    }
    
    /**
     * Passes the parent frame to this panel.
     */
    public void setParent(JFrame parent) {
        this.parent = parent;
    }
    
    /** Set the manager that created us */
    public void setExternalEventManager(ExternalEventManager manager) {
        // Registers this panel with the manager as soon as the manager is set.
        manager.register(this);
    }    
    
    public boolean isEmptyConfiguration() {
        // True when every pin and port is in output mode, and also when there are none at all; in
        // both cases start builds no controls.
        return !(hasInputPins() || hasInputPorts());
    }
    
    /**
     * Return <code>true</code> if the device config contains pins that act as input (and thus provide events)
     * @return <code>true</code> if the device config contains pins that act as input (and thus provide events).
     */
    private boolean hasInputPins() {
        // Returns true at the first pin not in output mode; an empty pin array gives false. Reads
        // tabGPIO, so setTabGPIO must have been called.
        Pin[] allPins = tabGPIO.getPinsPorts().getPins();
        for (Pin p : allPins) {
            if (!p.getOutputMode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return <code>true</code> if the device config contains ports that act as input (and thus provide events)
     * @return <code>true</code> if the device config contains ports that act as input (and thus provide events).
     */
    private boolean hasInputPorts() {
        // Same scan as hasInputPins, applied to the ports.
        Port[] allPorts = tabGPIO.getPinsPorts().getPorts();
        for (Port p : allPorts) {
            if (!p.getOutputMode()) {
                return true;
            }
        }
        return false;
    }
}
