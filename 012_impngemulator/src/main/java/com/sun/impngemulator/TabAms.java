/*
 * Shows the installed suites of the device in a list and drives them through a column of buttons:
 * install, update, info, run, suspend, resume, stop and remove. Every operation is delegated to
 * the RunMIDletSuiteAction set through setActionRunIMletSuite. Results come back asynchronously
 * through handleAmsEvent. That method updates the shared `imlets` map and republishes it to the
 * list through setImlets, which sorts the data and restores a selection on the event dispatch
 * thread. The action must be set and start() called before buttons are pressed or events arrive,
 * because both use the action and the list that start() creates.
 */
package com.sun.impngemulator;

import com.sun.jme.emulator.ui.frame.DeviceFrame;
import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.appmanager.api.AppManagerConstants;
import com.sun.jme.toolkit.ueiproxy.MIDletSuiteDescriptor;
import com.sun.jme.toolkit.ueiproxy.TaskDescriptor;
import com.sun.jme.toolkit.ui.actions.RunMIDletSuiteAction;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Acts as its own list selection listener, so button visibility follows the selection. It is also
 * registered as the action's app event listener, so install, remove and task state changes reach
 * handleAmsEvent.
 */
public class TabAms extends JPanel
  implements AppEventListener, ListSelectionListener {

  /**
   * Parent for every dialog and confirmation box this panel opens; it stays null until
   * setDeviceFrame is called.
   */
  private DeviceFrame deviceFrame;
  private RunMIDletSuiteAction runIMletSuiteAction;
  private static final Logger LOGGER = Logger.getLogger(TabAms.class);
  /**
   * Indexed by the BUTTON_* constants. addButton stores each button at the row index it is given,
   * so the order of the addButton calls in start() must match the constant values.
   */
  private JButton[] arrayButtons;
  private static final int BUTTON_INSTALL = 0;
  private static final int BUTTON_UPDATE = 1;
  private static final int BUTTON_INFO = 2;
  private static final int BUTTON_RUN = 3;
  private static final int BUTTON_SUSPEND = 4;
  private static final int BUTTON_RESUME = 5;
  private static final int BUTTON_STOP = 6;
  private static final int BUTTON_REMOVE = 7;
  /**
   * Sizes arrayButtons, so it must equal the number of addButton calls. A larger value leaves null
   * slots that the width loop in start() would dereference.
   */
  private static final int BUTTON_COUNT = 8;
  /**
   * Maps each suite key to its descriptor and is the single source for the list contents.
   * loadInstalledIMlets replaces it wholesale, handleAmsEvent mutates it in place, and setImlets
   * only ever receives array snapshots of its values.
   */
  private HashMap<String, MIDletSuiteDescriptor> imlets = new HashMap<String, MIDletSuiteDescriptor>();
  private JList listImlets;

  public void setDeviceFrame(DeviceFrame deviceFrame) {
    this.deviceFrame = deviceFrame;
  }

  public void setActionRunIMletSuite(RunMIDletSuiteAction runIMletSuiteAction) {
    this.runIMletSuiteAction = runIMletSuiteAction;
    // Without this registration, handleAmsEvent would never be called and the list would not
    // follow installs, removals or task changes.
    runIMletSuiteAction.setAppEventListener(this);
  }

  public void setTitle(String title) {
    // The argument is treated as a resource key, and the localized string becomes the component
    // name.
    setName(ToolkitResources.getString(title));
  }

  /**
   * Builds the whole panel: the list on the left, the button column on the right, and then the
   * listeners. It must run once before any other method touches listImlets or arrayButtons.
   */
  public void start() {
    listImlets = new JList();

    setLayout(new GridBagLayout());

    // The list sits at column 0 with both weights set to 1 and fill BOTH, so it absorbs all extra
    // space while the button column keeps its preferred width.
    add(new JScrollPane(listImlets), new GridBagConstraints(0, 0, 1, 1, 1.0,
                                                            1.0,
                                                            GridBagConstraints.
                                                            WEST,
                                                            GridBagConstraints.
                                                            BOTH,
                                                            new Insets(5, 5, 5,
        0), 0, 0));

    JPanel subPanelButtons = new JPanel(new GridBagLayout());

    add(subPanelButtons, new GridBagConstraints(1, 0, 1, 1, 0.0,
                                                1.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.VERTICAL,
                                                new Insets(5,
        5, 5, 5), 0, 0));
    // Counts button rows. After the eight addButton calls it equals BUTTON_COUNT, and the vertical
    // glue below is placed in that next free row.
    int index = 0;

    arrayButtons = new JButton[BUTTON_COUNT];

    addButton("IMP-NG.TAB_AMS.BUTTON_INSTALL",
              "IMP-NG.TAB_AMS.BUTTON_INSTALL_TOOLTIP", index++,
              subPanelButtons, new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        // Opens the action's dialog with no descriptor and the install title, unlike the run path,
        // which passes (false, true, descriptor).
        runIMletSuiteAction.runDialogAmsAction(true, false, null,
                                               ToolkitResources.getString(
            "IMP-NG.TAB_AMS.TITLE_INSTALL"));
      }
    });

    addButton("IMP-NG.TAB_AMS.BUTTON_UPDATE",
              "IMP-NG.TAB_AMS.BUTTON_UPDATE_TOOLTIP", index++,
              subPanelButtons, new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        updateImlets();
      }
    });

    addButton("IMP-NG.TAB_AMS.BUTTON_INFO",
              "IMP-NG.TAB_AMS.BUTTON_INFO_TOOLTIP", index++, subPanelButtons,
              new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        showImletInfo();
      }
    });

    addButton("IMP-NG.TAB_AMS.BUTTON_RUN", "IMP-NG.TAB_AMS.BUTTON_RUN_TOOLTIP",
              index++, subPanelButtons, new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        runImlets();
      }
    });

    addButton("IMP-NG.TAB_AMS.BUTTON_SUSPEND",
              "IMP-NG.TAB_AMS.BUTTON_SUSPEND_TOOLTIP", index++,
              subPanelButtons, new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        suspendImlets();
      }
    });

    addButton("IMP-NG.TAB_AMS.BUTTON_RESUME",
              "IMP-NG.TAB_AMS.BUTTON_RESUME_TOOLTIP", index++, subPanelButtons,
              new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        resumeImlets();
      }
    });

    addButton("IMP-NG.TAB_AMS.BUTTON_STOP", "IMP-NG.TAB_AMS.BUTTON_STOP_TOOLTIP",
              index++, subPanelButtons, new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        stopImlets();
      }
    });

    addButton("IMP-NG.TAB_AMS.BUTTON_REMOVE",
              "IMP-NG.TAB_AMS.BUTTON_REMOVE_TOOLTIP", index++, subPanelButtons,
              new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        removeImlets();
      }
    });

    // Two passes make every button the width of the widest one while keeping each button's own
    // height. For example, preferred widths of 80, 95 and 110 all become 110. Preferred size does
    // not depend on visibility, so the hidden buttons are measured correctly.
    double maxWidth = 0;
    for (JButton button : arrayButtons) {
      double widthTab = button.getPreferredSize().getWidth();
      if (widthTab > maxWidth) {
        maxWidth = widthTab;
      }
    }
    for (JButton button : arrayButtons) {
      Dimension dim = button.getPreferredSize();
      dim.setSize(maxWidth, dim.getHeight());
      button.setPreferredSize(dim);
    }

    // The glue has a y weight of 1 and takes all leftover height, so the buttons stay packed at
    // the top of the column instead of spreading out.
    subPanelButtons.add(Box.createVerticalGlue(),
                        new GridBagConstraints(0, index, 1, 1, 0.0, 1,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.VERTICAL,
                                               new Insets(0, 0, 0, 0), 0, 0));

    listImlets.setCellRenderer(new AMSCellRenderer());
    listImlets.addListSelectionListener(this);
    // addButton hides every button. Only install and run start visible, and displayButtons never
    // touches install, so install stays visible permanently.
    arrayButtons[BUTTON_INSTALL].setVisible(true);
    arrayButtons[BUTTON_RUN].setVisible(true);
  }

  public void valueChanged(ListSelectionEvent valueEvent) {
    boolean isAdjusting = valueEvent.getValueIsAdjusting();
    // Intermediate events during a mouse drag are skipped, so buttons are recomputed once per
    // finished selection change.
    if (!isAdjusting) {
      displayButtons();
    }
  }

  /**
   * With a selection, update, info and remove always show, while run, stop, suspend and resume
   * each appear when at least one selected suite is in the matching state. A mixed selection can
   * therefore show run and stop together. With no selection, run stays visible because runImlets
   * then opens the general dialog.
   */
  private void displayButtons() {
    if (getSelectedIMlets().length > 0) {
      arrayButtons[BUTTON_UPDATE].setVisible(true);
      arrayButtons[BUTTON_INFO].setVisible(true);
      arrayButtons[BUTTON_REMOVE].setVisible(true);
      arrayButtons[BUTTON_RUN].setVisible(isFoundNotRunningIMlets());
      arrayButtons[BUTTON_STOP].setVisible(isFoundRunningIMlets());
      arrayButtons[BUTTON_SUSPEND].setVisible(isFoundNotPausedIMlets());
      arrayButtons[BUTTON_RESUME].setVisible(isFoundPausedIMlets());
    } else {
      arrayButtons[BUTTON_RUN].setVisible(true);
      arrayButtons[BUTTON_UPDATE].setVisible(false);
      arrayButtons[BUTTON_INFO].setVisible(false);
      arrayButtons[BUTTON_REMOVE].setVisible(false);
      arrayButtons[BUTTON_STOP].setVisible(false);
      arrayButtons[BUTTON_SUSPEND].setVisible(false);
      arrayButtons[BUTTON_RESUME].setVisible(false);
    }
  }

  /**
   * Each of these four helpers scans the current selection and returns true on the first match, so
   * an empty selection always yields false.
   */
  private boolean isFoundRunningIMlets() {
    for (MIDletSuiteDescriptor descr : getSelectedIMlets()) {
      if (descr.isRunning()) {
        return true;
      }
    }
    return false;
  }

  private boolean isFoundNotRunningIMlets() {
    for (MIDletSuiteDescriptor descr : getSelectedIMlets()) {
      if (!descr.isRunning()) {
        return true;
      }
    }
    return false;
  }

  private boolean isFoundPausedIMlets() {
    for (MIDletSuiteDescriptor descr : getSelectedIMlets()) {
      // state 1: paused
      if (descr.getState() == 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches only state 0 (running), so a stopped or destroyed suite does not make suspend visible.
   */
  private boolean isFoundNotPausedIMlets() {
    for (MIDletSuiteDescriptor descr : getSelectedIMlets()) {
      // state 0: running
      if (descr.getState() == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * The name and tooltip arguments are resource keys. The button starts hidden, is placed in
   * column 0 at row `index` filling horizontally, and is recorded at the same index in
   * arrayButtons.
   */
  private void addButton(String name, String tooltip, int index, JPanel panel,
                         ActionListener action) {
    JButton button = new JButton();
    ToolkitResources.setLocalizedText(button,
                                      ToolkitResources.getString(name));
    button.setToolTipText(ToolkitResources.getString(tooltip));
    button.addActionListener(action);
    button.setVisible(false);

    panel.add(button, new GridBagConstraints(0, index, 1, 1, 0.0,
                                             0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(0,
        0, 0, 0), 0, 0));

    arrayButtons[index] = button;
  }

  /**
   * Rebuilds the map from the action's current suite list. If the action throws, the failure is
   * logged and the map is emptied, so the list becomes empty. If the action returns null without
   * throwing, the previous map is kept. No selection is restored afterwards.
   */
  private void loadInstalledIMlets() {
    MIDletSuiteDescriptor[] arrayImlets = null;
    try {

      arrayImlets = runIMletSuiteAction.getMIDletSuitesDescriptors();
    } catch (AppManagerException e) {
      LOGGER.error(ToolkitResources.getString(
          "IMP-NG.LOAD_IMLETS_SUITES.FAILED"));
      imlets = new HashMap<String, MIDletSuiteDescriptor>();
    }
    if (arrayImlets != null) {
      // The new map is sized for the returned array. Duplicate suite keys collapse to the last
      // descriptor seen.
      imlets = new HashMap<String, MIDletSuiteDescriptor>(arrayImlets.length);
      for (MIDletSuiteDescriptor md : arrayImlets) {
        imlets.put(md.getSuiteKey(), md);
      }
    }
    setImlets(imlets.values().toArray(new MIDletSuiteDescriptor[]{}), null);
  }

  /**
   * Both steps run later on the event dispatch thread, so callers on other threads may pass arrays
   * freely. `data` is sorted in place into the descriptors' natural order, and that same sorted
   * array is what binarySearch searches.
   */
  private void setImlets(final MIDletSuiteDescriptor[] data,
                         final MIDletSuiteDescriptor[] toSelect) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        Arrays.sort(data);
        // Replacing the list data installs a new model, which clears the selection. That is why
        // callers pass the selection they want restored.
        listImlets.setListData(data);
        if (toSelect != null) {
          if (toSelect.length > 0) {
            final int[] sel = new int[toSelect.length];
            int i = 0;
            for (MIDletSuiteDescriptor lim : toSelect) {
              // Each descriptor to reselect is located by binarySearch in the sorted data. This
              // relies on the descriptor's compareTo agreeing with the objects held in the map.
              sel[i++] = Arrays.binarySearch(data, lim);
            }
            // The indices come out in toSelect order, so they are sorted before being applied.
            Arrays.sort(sel);
            // The selection is applied in a second queued task, after the new data is in place,
            // and displayButtons is then called explicitly to refresh the buttons for it.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                listImlets.setSelectedIndices(sel);
                displayButtons();
              }
            });

          }
        }
      }
    });
  }

  public void handleAppEvent(int eventType, String systemId, int suiteId) {
  }

  /**
   * Synchronized so that events arriving on different threads do not interleave their map updates.
   * `data` holds a serialized suite descriptor for install, remove and run events, and a
   * serialized task descriptor for the four task events. Event -1 reloads everything from the
   * action.
   */
  public synchronized void handleAmsEvent(byte[] data, int event) {
    MIDletSuiteDescriptor md = null;
    TaskDescriptor td = null;
    switch (event) {
      // suite installed
      case AppManagerConstants.EVENT_APP_INSTALLED:
        if (data != null) {
          md = MIDletSuiteDescriptor.deserializeMIDletDescriptor(data);
        }
        if (md != null) {
          String key = md.getSuiteKey();
          // The domain and URL last used by the action are stored on the descriptor. The info
          // dialog shows them, and updateImlets reinstalls from them.
          String domain = runIMletSuiteAction.getDomain();
          if (domain != null) {
            md.setDomain(domain);
          }
          String url = runIMletSuiteAction.getUrl();
          if (url != null) {
            md.setUrl(url);
          }
          // A reinstall with the same key replaces the old entry. The new suite becomes the only
          // selection.
          imlets.put(key, md);
          setImlets(imlets.values().toArray(new MIDletSuiteDescriptor[]{}),
                    new MIDletSuiteDescriptor[]{md});
        }
        break;

      // suite removed
      case AppManagerConstants.EVENT_APP_REMOVED:
        if (data != null) {
          md = MIDletSuiteDescriptor.deserializeMIDletDescriptor(data);

          if (md != null) {
            // The snapshot is taken before removal so that the position of the removed suite can
            // be found in the sorted old order.
            MIDletSuiteDescriptor[] oldSel = imlets.values().toArray(
                new MIDletSuiteDescriptor[]{});
            MIDletSuiteDescriptor toRemove = imlets.remove(md.getSuiteKey());
            Arrays.sort(oldSel);
            int index = Arrays.binarySearch(oldSel, toRemove);
            // Picks the next neighbour, or the previous one when the removed suite was last. With
            // sorted [A,B,C], removing B finds 1, min(2,2)=2 differs from 1, so C is selected.
            // Removing C finds 2, min(3,2)=2 equals 2, so the index drops to 1 and B is selected.
            // Removing a sole suite yields -1, so nothing is selected.
            index = Math.min(index + 1, oldSel.length - 1);
            if (index == Arrays.binarySearch(oldSel, toRemove)) {
              index--;
            }
            MIDletSuiteDescriptor[] newSel = null;
            if (index >= 0) {
              newSel = new MIDletSuiteDescriptor[]{oldSel[index]};
            }
            setImlets(imlets.values().toArray(new MIDletSuiteDescriptor[]{}),
                      newSel);

          }
        }
        break;

      // run requested for a suite
      case AppManagerConstants.EVENT_APP_MULTIPLE_MIDLETS:
        if (data != null) {
          md = MIDletSuiteDescriptor.deserializeMIDletDescriptor(data);

          if (md != null) {
            // Opens the same run dialog as the run button for one suite, this time triggered from
            // the device side.
            runIMletSuiteAction.runDialogAmsAction(false, true, md,
                                                   ToolkitResources.getString(
                "IMP-NG.TAB_AMS.TITLE_RUN"));
          }
        }
        break;

      // task paused
      case AppManagerConstants.EVENT_APP_PAUSED:
        // The four task events share one pattern. The task's key looks up the suite in the map,
        // and the current selection is captured first because setImlets' new list data clears it.
        // The status code is then set: 1 paused, 3 destroyed, 0 running, and the one-argument form
        // with 2 for stopped. Tasks for unknown keys are ignored.
        td = TaskDescriptor.deserialize(data);
        if (td != null) {
          String className = td.getKey();
          MIDletSuiteDescriptor[] oldSel = getSelectedIMlets();
          MIDletSuiteDescriptor desc = imlets.get(className);
          if (desc != null) {
            desc.setRunningStatus(1, td.getClassName());
            setImlets(imlets.values().toArray(new MIDletSuiteDescriptor[]{}),
                      oldSel);
          }
        }
        break;

      // task destroyed
      case AppManagerConstants.EVENT_APP_DESTROYED:
        td = TaskDescriptor.deserialize(data);
        if (td != null) {
          String className = td.getKey();
          MIDletSuiteDescriptor[] oldSel = getSelectedIMlets();
          MIDletSuiteDescriptor desc = imlets.get(className);
          if (desc != null) {
            desc.setRunningStatus(3, td.getClassName());
            setImlets(imlets.values().toArray(new MIDletSuiteDescriptor[]{}),
                      oldSel);
          }
        }
        break;
      // task running
      case AppManagerConstants.EVENT_APP_STARTED:
        td = TaskDescriptor.deserialize(data);
        if (td != null) {
          String className = td.getKey();
          MIDletSuiteDescriptor[] oldSel = getSelectedIMlets();
          MIDletSuiteDescriptor desc = imlets.get(className);
          if (desc != null) {
            desc.setRunningStatus(0, td.getClassName());
            setImlets(imlets.values().toArray(new MIDletSuiteDescriptor[]{}),
                      oldSel);
          }
        }
        break;

      case AppManagerConstants.EVENT_APP_STOPPED:
        td = TaskDescriptor.deserialize(data);
        if (td != null) {
          String className = td.getKey();
          MIDletSuiteDescriptor[] oldSel = getSelectedIMlets();
          MIDletSuiteDescriptor desc = imlets.get(className);
          if (desc != null) {
            // The renderer has no case for 2, so a stopped suite shows only its name in default
            // colors.
            desc.setRunningStatus(2);
            setImlets(imlets.values().toArray(new MIDletSuiteDescriptor[]{}),
                      oldSel);
          }
        }
        break;

      // reload the list of installed suites
      case -1:
        loadInstalledIMlets();
        break;
    }
  }

  /**
   * Builds one modal dialog covering every selected suite as two-column rows, with a bold label in
   * column 0 and its value in column 1. `row` advances only when the value is added, so each label
   * and value share a row. With no selection, an error box is shown instead.
   */
  public void showImletInfo() {

    // Captured before the dialog opens and reapplied at the end, so the selection shown afterwards
    // is the one from before.
    final int[] sel = listImlets.getSelectedIndices();

    int curInd = listImlets.getMinSelectionIndex();
    String title = ToolkitResources.getString(
        "IMP-NG.TAB_AMS.TITLE_INFO");
    if (curInd < 0) {
      final String message = ToolkitResources.getString(
          "IMP-NG.INFO_IMLET_SUITE.NO_SELECTED");
      JOptionPane.showMessageDialog(deviceFrame, message, title,
                                    JOptionPane.ERROR_MESSAGE);
    } else {
      final String labelStart = "<html><b>";
      final String labelEnd = ": </b>";
      JDialog dialogInfo = new JDialog(deviceFrame, title);
      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      dialogInfo.getContentPane().add(new JScrollPane(panel));
      Object[] selected = listImlets.getSelectedValues();
      Insets insetsLabel = new Insets(5, 5, 0, 0);
      Insets insetsValue = new Insets(5, 15, 0, 5);
      int row = 0;
      for (Object obj : selected) {
        MIDletSuiteDescriptor md = (MIDletSuiteDescriptor) obj;

        panel.add(new JLabel(labelStart + ToolkitResources.getString(
            "IMP-NG.INFO_IMLET_SUITE.SUITE_NAME") + labelEnd),
                  new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         insetsLabel, 0, 0));
        panel.add(new JLabel(md.getName()),
                  new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         insetsValue, 0, 0));
        panel.add(new JLabel(labelStart + ToolkitResources.getString(
            "IMP-NG.INFO_IMLET_SUITE.SUITE_VENDOR") + labelEnd),
                  new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         insetsLabel, 0, 0));
        panel.add(new JLabel(md.getVendor()),
                  new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         insetsValue, 0, 0));
        panel.add(new JLabel(labelStart + ToolkitResources.getString(
            "DEVICE_INFO.VERSION") + " </b>"),
                  new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         insetsLabel, 0, 0));
        panel.add(new JLabel(md.getVersion()),
                  new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         insetsValue, 0, 0));
        panel.add(new JLabel(labelStart + ToolkitResources.getString(
            "IMP-NG.INFO_IMLET_SUITE.GROUP_DESCR") + labelEnd),
                  new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         insetsLabel, 0, 0));
        panel.add(new JLabel(md.getDescription()),
                  new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         insetsValue, 0, 0));

        // Adds two rows per midlet in the suite. The 1-based midlet number is formatted into each
        // label, so the first midlet is labelled with 1.
        for (int midlet = 0; midlet < md.getMidletsCount(); midlet++) {
          panel.add(new JLabel(labelStart + MessageFormat.format(
              ToolkitResources.getString(
              "IMP-NG.INFO_IMLET_SUITE.IMLET_NAME"), (midlet + 1)) + labelEnd),
                    new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           insetsLabel, 0, 0));
          panel.add(new JLabel(md.getDisplayNames()[midlet]),
                    new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           insetsValue, 0, 0));
          panel.add(new JLabel(labelStart + MessageFormat.format(ToolkitResources
                                                                 .
                                                                 getString(
              "IMP-NG.INFO_IMLET_SUITE.IMLET_CLASSNAME"), (midlet + 1)) +
                               labelEnd),
                    new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           insetsLabel, 0, 0));
          panel.add(new JLabel(md.getClassNames()[midlet]),
                    new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           insetsValue, 0, 0));
        }
        // The domain row is added only when a domain was recorded, which handleAmsEvent does at
        // install time when the action supplies one.
        if (md.getDomain() != null) {
          panel.add(new JLabel(labelStart + ToolkitResources.getString(
              "IMP-NG.INFO_IMLET_SUITE.SUITE_DOMAIN") + labelEnd),
                    new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           insetsLabel, 0, 0));
          String domain = null;
          ResourceBundle bundle = ToolkitResources.getBundle();
          try {
            // Looks for a localized name under the domain in upper case; for a domain "trusted"
            // the key ends in ".TRUSTED". A missing key falls back to the raw domain string.
            domain = bundle.getString(
                "RUN_MIDLET_SUITE.SECURITY_DOMAIN." + md.getDomain().
                toUpperCase());
          } catch (MissingResourceException e) {
            domain = md.getDomain();
          }
          panel.add(new JLabel(domain),
                    new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           insetsValue, 0, 0));
        }
        panel.add(new JLabel(labelStart + ToolkitResources.getString(
            "IMP-NG.INFO_IMLET_SUITE.SUITE_URL") + labelEnd),
                  new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         insetsLabel, 0, 0));
        panel.add(new JLabel(md.getUrl()),
                  new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         insetsValue, 0, 0));
      }
      dialogInfo.pack();
      dialogInfo.setResizable(false);
      dialogInfo.setLocationRelativeTo(deviceFrame);
      // Modality is set before setVisible, so setVisible blocks until the user closes the dialog,
      // and the selection is restored only after that.
      dialogInfo.setModal(true);
      dialogInfo.setVisible(true);
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (sel != null) {
          listImlets.setSelectedIndices(sel);
        }
      }
    });
  }

  /**
   * Reads the selection on the event dispatch thread. When called from another thread, such as an
   * event delivered to handleAmsEvent, it waits for that thread through invokeAndWait. Any failure
   * while waiting is swallowed and leaves data[0] null, which yields an empty array.
   */
  private MIDletSuiteDescriptor[] getSelectedIMlets() {

    final Object[] data = {null};
    Runnable obtain = new Runnable() {
      public void run() {
        if (listImlets.getSelectedIndex() < 0) {
          data[0] = new MIDletSuiteDescriptor[0];
        } else {
          data[0] = listImlets.getSelectedValues();
        }
      }
    };

    if (SwingUtilities.isEventDispatchThread()) {
      obtain.run();
    } else {

      try {
        SwingUtilities.invokeAndWait(obtain);
      } catch (Throwable t) {
      }
    }

    if (data[0] == null) {
      return new MIDletSuiteDescriptor[0];
    } else {
      final Object[] obj = (Object[]) data[0];
      final int length = obj.length;
      // The selected values come back as Object[], so they are copied one by one into a typed
      // array. Two selected suites give an array of length 2.
      MIDletSuiteDescriptor[] names = new MIDletSuiteDescriptor[length];
      for (int i = 0; i < length; i++) {
        names[i] = (MIDletSuiteDescriptor) obj[i];
      }
      return names;
    }
  }

  /**
   * With no selection, the general run dialog opens. Otherwise one run dialog opens for each
   * selected suite that is not running, and running ones are skipped.
   */
  private void runImlets() {
    if (listImlets.getMinSelectionIndex() < 0) {
      runIMletSuiteAction.runDialogAmsAction();
    } else {
      for (MIDletSuiteDescriptor mdr : getSelectedIMlets()) {
        if (!mdr.isRunning()) {
          runIMletSuiteAction.runDialogAmsAction(false, true,
                                                 mdr,
                                                 ToolkitResources.getString(
              "IMP-NG.TAB_AMS.TITLE_RUN"));
        }
      }
    }
  }

  /**
   * Update means removing the suite and reinstalling it from the URL and domain recorded at
   * install. A running suite first needs confirmation to stop it; cancelling skips only that
   * suite. The list itself changes later through the remove and install events.
   */
  private void updateImlets() {
    for (MIDletSuiteDescriptor md : getSelectedIMlets()) {
      boolean isRunning = md.isRunning();
      if (isRunning) {
        String title = ToolkitResources.getString(
            "IMP-NG.TAB_AMS.REMOVE.TITLE");
        String question = ToolkitResources.getString(
            "IMP-NG.REMOVE_IMLET_SUITE.WARN.RUNNING");

        int result = JOptionPane.showConfirmDialog(deviceFrame,
            question, title,
            JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION) {
          isRunning = false;

          runIMletSuiteAction.stopMIDletSuite(md);
        }
      }
      if (!isRunning) {

        runIMletSuiteAction.removeMIDletSuite(md);
        runIMletSuiteAction.installMIDletSuite(md.getUrl(), true,
                                               md.getDomain());
      }
    }
  }

  /**
   * Stop applies only to running suites, suspend only to state 0 and resume only to state 1. Each
   * selected suite is checked on its own, so a mixed selection acts on the matching subset.
   */
  private void stopImlets() {
    for (MIDletSuiteDescriptor md : getSelectedIMlets()) {
      if (md.isRunning()) {
        runIMletSuiteAction.stopMIDletSuite(md);
      }
    }
  }

  private void suspendImlets() {
    for (MIDletSuiteDescriptor md : getSelectedIMlets()) {
      if (md.getState() == 0) {
        runIMletSuiteAction.pauseMIDlet(md);
      }
    }
  }

  private void resumeImlets() {
    for (MIDletSuiteDescriptor md : getSelectedIMlets()) {
      if (md.getState() == 1) {
        runIMletSuiteAction.resumeMIDlet(md);
      }
    }
  }

  private void removeImlets() {
    // Read directly from the list because this runs from a button press on the event dispatch
    // thread.
    Object[] selected = listImlets.getSelectedValues();
    if (selected.length == 0) {
      return;
    }
    String message = null;
    if (selected.length > 1) {
      // More than one suite uses the plural question with the count filled in; for example, three
      // selected suites pass 3.
      message = ToolkitResources.format(
          "IMP-NG.TAB_AMS.REMOVE.QUESTION_PLURAL", selected.length);
    } else {
      message = ToolkitResources.getString(
          "IMP-NG.TAB_AMS.REMOVE.QUESTION_ONE");
    }

    int answer = JOptionPane.showConfirmDialog(deviceFrame, message,
                                               ToolkitResources.getString(
        "IMP-NG.TAB_AMS.REMOVE.TITLE"),
                                               JOptionPane.OK_CANCEL_OPTION);
    if (answer == JOptionPane.OK_OPTION) {
      // After the overall confirmation, each running suite still needs its own stop confirmation.
      // A suite whose stop is cancelled is not removed. The list is updated later by
      // EVENT_APP_REMOVED, not here.
      for (Object s : selected) {

        MIDletSuiteDescriptor md = (MIDletSuiteDescriptor) s;
        boolean isRunning = md.isRunning();
        if (isRunning) {
          String title = ToolkitResources.getString(
              "IMP-NG.TAB_AMS.REMOVE.TITLE");
          String question = ToolkitResources.getString(
              "IMP-NG.REMOVE_IMLET_SUITE.WARN.RUNNING");

          int result = JOptionPane.showConfirmDialog(deviceFrame,
              question, title,
              JOptionPane.OK_CANCEL_OPTION);
          if (result == JOptionPane.OK_OPTION) {
            isRunning = false;

            runIMletSuiteAction.stopMIDletSuite(md);
          }
        }
        if (!isRunning) {
          runIMletSuiteAction.removeMIDletSuite(md);
        }
      }
    }
  }

  /**
   * Detaches every selection listener registered on the list, this panel included, so
   * displayButtons no longer follows the selection.
   */
  public void stop() {
    final ListSelectionListener[] listeners = listImlets.
        getListSelectionListeners();
    for (ListSelectionListener l : listeners) {
      listImlets.removeListSelectionListener(l);
    }
  }

  /**
   * Starts from the default rendering for selection and focus, then overrides the foreground and
   * appends the state. State 1 shows blue as paused, 0 red as running and 3 gray as destroyed. Any
   * other state, including 2, keeps the default colors and shows the bare name. The override also
   * replaces the selection foreground.
   */
  private class AMSCellRenderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {

      super.getListCellRendererComponent(list, value, index, isSelected,
                                         cellHasFocus);

      MIDletSuiteDescriptor descr = (MIDletSuiteDescriptor) value;
      String text = descr.getName();
      switch (descr.getState()) {
        case 1:
          setForeground(Color.BLUE);
          text += " (" + ToolkitResources.getString("IMP-NG.STATUS.PAUSED") +
              ")";
          break;
        case 0:
          setForeground(Color.RED);
          text += " (" + ToolkitResources.getString("IMP-NG.STATUS.RUNNING") +
              ")";
          break;
        case 3:
          setForeground(Color.GRAY);
          text += " (" + ToolkitResources.getString("IMP-NG.STATUS.DESTROYED") +
              ")";
          break;
      }
      setText(text);
      return this;
    }
  }
}
