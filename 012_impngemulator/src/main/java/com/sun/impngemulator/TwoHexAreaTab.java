/*
 * Shows data exchanged with each configured slave in two hex views, one for sent and one for
 * received data, with a combo box choosing which slave's pair is visible. The event generator and
 * the configuration holder must both be set before start(). start() creates a HexViewPanel pair
 * per slave, adds each panel to a CardLayout panel under the slave's formatted label, and records
 * each slave's index by ID. Access events then use that index to update the matching panel.
 */
package com.sun.impngemulator;

import com.sun.kvem.ConfigDependentTab;
import com.sun.kvem.util.ToolkitResources;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TwoHexAreaTab extends JPanel implements DevAccessEventGenerator.DevAccessEventListener,ConfigDependentTab {

    /**
     * sentPanels and receivedPanels follow the configuration's slave order, so both lists share
     * the same index for a slave.
     */
    private ArrayList<HexViewPanel> sentPanels = new ArrayList<HexViewPanel>();
    private ArrayList<HexViewPanel> receivedPanels = new ArrayList<HexViewPanel>();
    private JPanel sentDataPanel = new JPanel(new CardLayout());
    private JPanel receivedDataPanel = new JPanel(new CardLayout());
    private DevAccessEventGenerator eventGenerator;
    private SlavesConfigurationHolder configurationHolder;
    /**
     * Maps a slave ID to its index in both panel lists.
     */
    private HashMap<Integer, Integer> slavePosition = new HashMap<Integer, Integer>();

    public TwoHexAreaTab() {
        super();
    }

    public void setEventGenerator(DevAccessEventGenerator eventGenerator) {
        this.eventGenerator = eventGenerator;
    }

    public void setConfigurationHolder(SlavesConfigurationHolder configurationHolder) {
        this.configurationHolder = configurationHolder;
    }

    public void setTitle(String s) {
        setName(ToolkitResources.getString(s));
    }

    public void start() {
        setLayout(new GridBagLayout());
        // getSlaves() must hold at least getSlaveCount() entries, because the loop reads it by
        // index up to that count.
        SlavesConfiguration configuration = configurationHolder.getConfiguration();
        String[] slaves = new String[configuration.getSlaveCount()];
        I2CSlaveWrapper[] i2cSlaves = configuration.getSlaves();
        for (int i = 0; i < slaves.length; i++) {
            // The formatted label is the combo box item and also the card name in both card
            // panels, which is how a selection finds its panels. For example, the slave at index 0
            // with ID 5 is recorded as 5 → 0.
            slaves[i] = MessageFormat.format(ToolkitResources.getString("IMP-NG.TAB_I2C.SLAVE_FORMAT"), i2cSlaves[i].getId(), i2cSlaves[i].getName());
            slavePosition.put(i2cSlaves[i].getId(), i);
            sentPanels.add(new HexViewPanel());
            receivedPanels.add(new HexViewPanel());
            sentDataPanel.add(sentPanels.get(i), slaves[i]);
            receivedDataPanel.add(receivedPanels.get(i), slaves[i]);
        }

        JLabel slaveLabel = new JLabel();
        slaveLabel.setText(ToolkitResources.getString("IMP-NG.TAB_I2C.SLAVE_LABEL"));
        add(
           slaveLabel,
           new GridBagConstraints(
              0,
              0,
              1,
              1,
              .0,
              .0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(5, 5, 5, 5),
              0,
              0
           )
        );

        // The combo box starts on the first label and each card panel starts on its first-added
        // card, so the initial view already matches the selection.
        final JComboBox slaveBox = new JComboBox(slaves);
        add(
           slaveBox,
           new GridBagConstraints(
              1,
              0,
              2,
              1,
              .0,
              .0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(5, 5, 5, 5),
              0,
              0
           )
        );

        JLabel sentDataLabel = new JLabel();
        sentDataLabel.setText(ToolkitResources.getString("IMP-NG.TAB_I2C.SENT_DATA"));
        add(
           sentDataLabel,
           new GridBagConstraints(
              0,
              1,
              2,
              1,
              .0,
              .0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(5, 5, 0, 5),
              0,
              0
           )
        );
        add(
           new JScrollPane(sentDataPanel),
           new GridBagConstraints(
              0,
              2,
              3,
              1,
              1.0,
              1.0,
              GridBagConstraints.WEST,
              GridBagConstraints.BOTH,
              new Insets(5, 5, 5, 5),
              0,
              0
           )
        );

        JLabel receivedDataLabel = new JLabel();
        receivedDataLabel.setText(ToolkitResources.getString("IMP-NG.TAB_I2C.RECEIVED_DATA"));
        add(
           receivedDataLabel,
           new GridBagConstraints(
              0,
              3,
              2,
              1,
              .0,
              .0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(5, 5, 0, 5),
              0,
              0
           )
        );
        add(
           new JScrollPane(receivedDataPanel),
           new GridBagConstraints(
              0,
              4,
              3,
              1,
              1.0,
              1.0,
              GridBagConstraints.WEST,
              GridBagConstraints.BOTH,
              new Insets(5, 5, 5, 5),
              0,
              0
           )
        );

        // Registered only after all panels and positions exist, so an event never indexes into
        // partly built lists.
        eventGenerator.addDevAccessEventListener(this);
        slaveBox.addActionListener(
           new ActionListener() {

              public void actionPerformed(final ActionEvent e) {
                  final String selectedItem = (String)((JComboBox)e.getSource()).getSelectedItem();
                  // With no slaves there are no cards to show.
                  if (slavePosition.size() > 0) {
                      ((CardLayout)sentDataPanel.getLayout()).show(sentDataPanel, selectedItem);
                      ((CardLayout)receivedDataPanel.getLayout()).show(receivedDataPanel, selectedItem);
                  }
              }
           }
        );
    }

    public void devAccessEventOccured(final DevAccessEventGenerator.DevAccessEvent e) {
        if (e.getType() == DevAccessEventGenerator.DevAccessEventType.WRITE) {
            // WRITE events go to the received view and READ events to the sent view. The event's
            // slave ID must be in slavePosition; otherwise get returns null, and unboxing it
            // throws NullPointerException.
            receivedPanels.get(slavePosition.get(e.getSlaveId())).update(e.getData());
        } else if (e.getType() == DevAccessEventGenerator.DevAccessEventType.READ) {
            sentPanels.get(slavePosition.get(e.getSlaveId())).update(e.getData());
        }
    }

    public boolean isEmptyConfiguration() {
        boolean result = true;
        if(configurationHolder != null){
            SlavesConfiguration configuration = configurationHolder.getConfiguration();
            // The result stays true when there is no holder or no configuration, and is true for a
            // slave count of zero or less.
            if (configuration != null) result = configuration.getSlaveCount() <= 0;
        }
        return result;
    }
}
