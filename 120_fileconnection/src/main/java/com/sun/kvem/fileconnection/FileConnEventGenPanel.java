/*
 * A Swing panel for the file connection event generator that lets the user mount, copy-and-mount,
 * unmount, remount and delete file system roots. Two list models mirror the bridge's mounted and
 * unmounted root names, each ending in "/", and every action moves names between them and calls
 * the matching bridge method. Mount and remount store the root in newRootName and carry action
 * command "6000"; unmount and unmount-delete store it in nameToRemove and carry "6001", and
 * getEventData returns the stored name for those two event types. Copying and deleting directories
 * go through a modal DirectoryOperation dialog, and the list selections decide which buttons are
 * enabled.
 */
package com.sun.kvem.fileconnection;

import com.sun.jme.toolkit.bootstrap.StringUtils;
import com.sun.kvem.ExternalEventManager;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * User interface for the FileConnection Event Generator.  Defines the UI for
 * Create/Delete file system roots.
 */
public class FileConnEventGenPanel extends JPanel implements EventGenUI {

    /**
     * Mounted root names shown in rootsList. They are filled from the bridge in start and kept in
     * step with the mount and unmount calls.
     */
    private DefaultListModel roots = new DefaultListModel();
    private JList rootsList;
    /** These are the roots that we can delete */
    private DefaultListModel unmountedRoots = new DefaultListModel();
    private JList unmountedList;
    private JButton unmountBtn;
    private JButton remountBtn;
    private JButton deleteBtn;
    private JButton unmountDeleteBtn;
    /**
     * Owner for the modal dialogs. setParent must set it before any dialog opens, because
     * DirectoryOperation reads its bounds.
     */
    private JFrame parent;
    /**
     * Root name last mounted or remounted, returned as event data for type "6000".
     */
    private String newRootName;
    /**
     * Root name last unmounted, returned as event data for type "6001".
     */
    private String nameToRemove;
    /**
     * Directory picked in the last copy-and-mount; the next file chooser opens in its parent.
     */
    private File lastChosenDir;

    private String[] apiName;

    /**
     * Supplies the root directories and root lists and receives the mount and unmount calls; it
     * must be set before start.
     */
    private com.sun.kvem.midp.FileConnEventGenPanel bridge;

    public void setBridge(com.sun.kvem.midp.FileConnEventGenPanel midpFileConnEventGenPanel) {
        this.bridge = midpFileConnEventGenPanel;
    }

    public void setExternalEventManager(ExternalEventManager eventMgr) {
        eventMgr.register(this);
    }

    /**
     * Loads both root lists before building the UI, so the JLists show them at once. Buttons are
     * enabled only after createUI, since the enabling methods read the lists and buttons it
     * creates.
     */
    public void start() {
        retrieveRoots();
        retrieveUnmountedRoots();
        createUI();
        enableButtons();
        enableUnmountedButtons();
    }

    private void retrieveRoots() {
        for (Iterator iter = bridge.getMountedRootsList().iterator(); iter.hasNext();) {
            roots.addElement(iter.next());
        }
    }

    private void retrieveUnmountedRoots() {
        for (Iterator iter = bridge.getUnmountedRootsList().iterator(); iter.hasNext();) {
            unmountedRoots.addElement(iter.next());
        }
    }

    private JPanel getRootsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(
                ToolkitResources.getString("FILE_CONN.ROOTS")));
        rootsList = new JList(roots);
        rootsList.addListSelectionListener(new RootSelectionListener());
        panel.add(new JScrollPane(rootsList));
        return panel;
    }

    private JPanel getUnmountedPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(
                ToolkitResources.getString("FILE_CONN.UNMOUNTED_ROOTS")));
        unmountedList = new JList(unmountedRoots);
        unmountedList.addListSelectionListener(new UnmountedSelectionListener());
        panel.add(new JScrollPane(unmountedList));
        return panel;
    }

    private JPanel getMountedButtonsPanel() {
        // The two mount buttons share command "6000" and the two unmount buttons share "6001", the
        // event types that getEventData answers.
        JPanel panel = new JPanel(new GridLayout(1, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
        JButton btn = createButton("FILE_CONN.MOUNT", "FILE_CONN.MOUNT_TOOLTIP");
        btn.addActionListener(new MountListener());
        btn.setActionCommand( "6000" );
        panel.add(btn);
        btn = createButton("FILE_CONN.MOUNT_COPY", "FILE_CONN.MOUNT_COPY_TOOLTIP");
        btn.addActionListener(new MountCopyListener());
        btn.setActionCommand( "6000" );
        panel.add(btn);
        unmountBtn = createButton("FILE_CONN.UNMOUNT", "FILE_CONN.UNMOUNT_TOOLTIP");
        unmountBtn.addActionListener(new UnmountListener());
        unmountBtn.setActionCommand( "6001" );
        panel.add(unmountBtn);
        unmountDeleteBtn = createButton("FILE_CONN.UNMOUNT_DELETE",
                "FILE_CONN.UNMOUNT_DELETE_TOOLTIP");
        unmountDeleteBtn.addActionListener(new UnmountDeleteListener());
        unmountDeleteBtn.setActionCommand( "6001" );
        panel.add(unmountDeleteBtn);
        return panel;
    }

    private JPanel getUnmountedButtonsPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
        remountBtn = createButton("FILE_CONN.REMOUNT", "FILE_CONN.REMOUNT_TOOLTIP");
        remountBtn.addActionListener(new RemountListener());
        remountBtn.setActionCommand( "6000" );
        panel.add(remountBtn);
        panel.add(Box.createHorizontalStrut(4));
        deleteBtn = createButton("FILE_CONN.DELETE", "FILE_CONN.DELETE_TOOLTIP");
        deleteBtn.addActionListener(new DeleteListener());
        // The delete button gets no action command, so it maps to neither event type.
        panel.add(deleteBtn);
        return panel;
    }

    /**
     * The roots list fills the centre, with the mounted-root buttons, the unmounted list and its
     * buttons stacked below it.
     */
    private void createUI() {
        setLayout(new BorderLayout(0, 0));
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(getRootsPanel(), BorderLayout.CENTER);
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.add(getMountedButtonsPanel(), BorderLayout.NORTH);
        panel.add(getUnmountedPanel(), BorderLayout.CENTER);
        panel.add(getUnmountedButtonsPanel(), BorderLayout.SOUTH);
        add(panel, BorderLayout.SOUTH);
    }

    //-----------------------------------------------------------------------------//
    //                     Methods implemented from EventGenUI                     //
    //-----------------------------------------------------------------------------//

    /**
     * Set the parent frame.  The parent frame is used when creating dialogs that are
     * to be modal.
     */
    public void setParent( final JFrame parentFrame ) {
        this.parent = parentFrame;
    }

    /**
     * Get the panel containing the GUI for the event generator.  It is up to the
     * caller to place the panel somewhere.
     */
    public JPanel getGUI() {
        return this;
    }

    /**
     * Get the name of this event generator.
     */
    public String getTitle() {
        return ToolkitResources.getString("FILE_CONN");
    }

    /**
    * Set the list of API names produced by this ExternalEventGenerator.
    */
    public void setAPIName(String listString) {
        // Splits the configured list string into the array that getAPIName returns.
        List l = StringUtils.parseList(listString);
        apiName = (String[])l.toArray( new String[l.size()] );
    }

    /**
    * Get an array of strings, one for each API that is used by this
    * ExternalEventGenerator.
    */
    public String[] getAPIName() {
        return apiName;
    }

    /**
     * Get the object that will be attached to event signalled by the
     * caller.
     */
    public String getEventData(String eventType) {
        // Any other event type has no data.
        if (eventType.equals("6000")) {
            return newRootName;
        } else if (eventType.equals("6001")) {
            return nameToRemove;
        }
        return null;
    }

    /**
     * Asks RootMountName for a new name, then adds it to the list and mounts it through the
     * bridge. A null or empty name mounts nothing.
     */
    private void mountFS() {
        newRootName = new RootMountName(
                parent, this,
                new File(bridge.getRootDir()),
                new File(bridge.getUnmountedRootDir())).getNewRootName();
        // The trailing slash keeps the name in the same form as the list entries that
        // isMountedRoot compares against.
        if (newRootName != null && newRootName.length() > 0 && !newRootName.endsWith("/")) newRootName = newRootName + "/";
        if (newRootName != null && !"".equals(newRootName)) {
            roots.addElement(newRootName);
            bridge.mountFS(newRootName);
        }
        // Selecting the new root also refreshes the unmount buttons through RootSelectionListener.
        rootsList.setSelectedIndex(roots.indexOf(newRootName));
    }

    /**
     * Copies a directory chosen by the user into a new root under the bridge's root directory,
     * then mounts it. Cancelling the chooser or the naming dialog returns before any copy.
     */
    private void mountCopyFS() {
        JFileChooser fc = new JFileChooser(
                lastChosenDir != null ? lastChosenDir.getParentFile() : null);
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle(ToolkitResources.getString("FILE_CONN.DIRECTORY_OPEN"));
        int stat = fc.showOpenDialog(this);
        if (stat != JFileChooser.APPROVE_OPTION) {
            return;
        }
        lastChosenDir = fc.getSelectedFile();
        String defaultName = lastChosenDir.getName();
        // Finds the first free default name, checking both lists. If "photos/" is taken, the loop
        // tries "photos0" and then "photos1", since c is post-incremented from 0.
        int c = 0;
        newRootName = defaultName;
        while (isMountedRoot(newRootName + "/")
                || isUnmountedRoot(newRootName + "/")) {
            newRootName = defaultName + c++;
        }
        RootMountName dialog = new RootMountName(
                parent, this,
                new File(bridge.getRootDir()),
                new File(bridge.getUnmountedRootDir()));
        // The user may edit the suggested name; null or empty counts as a cancel.
        newRootName = dialog.getNewRootName(newRootName);
        if (newRootName == null || newRootName.equals("")) {
            return;
        }
        if (!newRootName.endsWith("/")) newRootName = newRootName + "/";
        File newRootDir = new File(bridge.getRootDir(), newRootName);
        DirectoryOperation dirOp = new DirectoryOperation(parent);
        // Hides the chosen directory's parent, so the progress label shows paths that start at the
        // copied directory's own name.
        dirOp.hidePathPrefix(new File(
                lastChosenDir.getParentFile().getAbsolutePath()).getAbsolutePath());
        DirectoryOperation.Result result = dirOp.copyDir(
                lastChosenDir.getAbsolutePath(), newRootDir.getAbsolutePath());
        if (result == DirectoryOperation.Result.ABORT) {
            JOptionPane.showMessageDialog(this,
                        ToolkitResources.getString("FILE_CONN.COPYING_ABORTED"));
        }
        if (result == DirectoryOperation.Result.FAILURE) {
            JOptionPane.showMessageDialog(this,
                        ToolkitResources.getString("FILE_CONN.COPYING_FAILED"));
        }
        // Mounts whenever the target directory exists. That includes a copy that was aborted or
        // failed after the directory was created.
        if (newRootDir.exists()) {
            bridge.mountFS(newRootName);
            roots.addElement(newRootName);
        }
        rootsList.setSelectedIndex(roots.indexOf(newRootName));
    }

    /**
     * Moves the selected root to the unmounted list, records it for event "6001" and unmounts it.
     * The button is enabled only while a root is selected, so idx is not -1.
     */
    private void unmountFS() {
        int idx = rootsList.getSelectedIndex();
        nameToRemove = (String) roots.elementAt(idx);
        roots.removeElement(nameToRemove);
        unmountedRoots.addElement(nameToRemove);
        bridge.unmountFS(nameToRemove);
        unmountedList.setSelectedIndex(unmountedRoots.indexOf(nameToRemove));
    }

    /** Mount file system root. */
    private void remountFS() {
        // The remount button is enabled only while a root is selected here, so idx is valid.
        int idx = unmountedList.getSelectedIndex();
        String root = (String) unmountedRoots.elementAt(idx);
        unmountedRoots.removeElement(root);
        roots.addElement(root);
        // Recorded as event data for type "6000", the same as a fresh mount.
        newRootName = root;
        bridge.mountFS(root);
        rootsList.setSelectedIndex(roots.indexOf(root));
    }

    /** Delete file system root. */
    private void deleteFS() {
        // Only roots in the unmounted list can be deleted, and their directories are resolved
        // under the bridge's unmounted root directory.
        int idx = unmountedList.getSelectedIndex();
        String root = (String) unmountedRoots.elementAt(idx);
        String printName = root;
        // Drops the trailing slash, for the confirmation text only.
        if (printName.endsWith("/")) {
            printName = printName.substring(0, printName.length() - 1);
        }
        int ok = JOptionPane.showConfirmDialog(this,
                ToolkitResources.getString("FILE_CONN.CONFIRM_DELETE") + " " + printName,
                ToolkitResources.getString("FILE_CONN.DELETE_ROOT"),
                JOptionPane.OK_CANCEL_OPTION);
        // With OK_CANCEL_OPTION, confirming returns OK_OPTION, which has the same value as
        // YES_OPTION.
        if (ok != JOptionPane.YES_OPTION) {
            return;
        }
        DirectoryOperation dirOp = new DirectoryOperation(parent);
        dirOp.hidePathPrefix(
                new File(bridge.getUnmountedRootDir()).getAbsolutePath());
        DirectoryOperation.Result result = dirOp.deleteDir(
                new File(bridge.getUnmountedRootDir(), root).getAbsolutePath());
        if (result == DirectoryOperation.Result.FAILURE) {
            JOptionPane.showMessageDialog(this,
                        ToolkitResources.getString("FILE_CONN.CANNOT_DELETE")
                        + " " + root);
        } else {
            // CANCEL or ABORT leaves the root listed; only full success removes it from both the
            // bridge and the list.
            if (result == DirectoryOperation.Result.SUCCESS) {
                bridge.deleteUnmountedFS(root);
                unmountedRoots.removeElement(root);
            }
        }
    }

    /** Unmount and delete file system root. */
    private void unmountDeleteFS() {
        // The button is enabled only for a selected root other than the inherent one, so idx is
        // valid.
        int idx = rootsList.getSelectedIndex();
        nameToRemove = (String) roots.elementAt(idx);
        String printName = nameToRemove;
        if (printName.endsWith("/")) {
            printName = printName.substring(0, printName.length() - 1);
        }
        int ok = JOptionPane.showConfirmDialog(this,
                ToolkitResources.getString("FILE_CONN.CONFIRM_DELETE") + " " + printName,
                ToolkitResources.getString("FILE_CONN.DELETE_ROOT"),
                JOptionPane.OK_CANCEL_OPTION);
        if (ok != JOptionPane.YES_OPTION) {
            return;
        }
        // Unmounts before deleting, so the delete works on the root's path under the unmounted
        // root directory. If the delete fails or stops early, the root stays in the unmounted
        // list.
        bridge.unmountFS(nameToRemove);
        roots.removeElement(nameToRemove);
        unmountedRoots.addElement(nameToRemove);
        DirectoryOperation dirOp = new DirectoryOperation(parent);
        dirOp.hidePathPrefix(
                new File(bridge.getUnmountedRootDir()).getAbsolutePath());
        DirectoryOperation.Result result = dirOp.deleteDir(
                new File(bridge.getUnmountedRootDir(), nameToRemove).getAbsolutePath());
        if (result == DirectoryOperation.Result.FAILURE) {
            JOptionPane.showMessageDialog(this,
                        ToolkitResources.getString("FILE_CONN.CANNOT_DELETE")
                        + " " + nameToRemove);
        } else {
            if (result == DirectoryOperation.Result.SUCCESS) {
                bridge.deleteUnmountedFS(nameToRemove);
                unmountedRoots.removeElement(nameToRemove);
            }
        }
    }

    /** Enable the right buttons. */
    private void enableButtons() {
        // The bridge's inherent root, compared with the trailing slash the list entries carry,
        // keeps both unmount buttons disabled.
        int idx = rootsList.getSelectedIndex();
        String root = idx > -1 ? (String) roots.elementAt(idx) : null;
        String inherentRoot = bridge.getInherentRoot() + "/";
        unmountBtn.setEnabled(idx > -1 && !(inherentRoot.equals(root)));
        unmountDeleteBtn.setEnabled(idx > -1 && !(inherentRoot.equals(root)));
    }

    /** Enable the right buttons. */
    private void enableUnmountedButtons() {
        int idx = unmountedList.getSelectedIndex();
        remountBtn.setEnabled(idx > -1);
        deleteBtn.setEnabled(idx > -1);
    }

    /** Is the root among the mounted roots. */
    public boolean isMountedRoot(String root) {
        // Entries end in "/", so the name is normalised before the lookup; both "docs" and "docs/"
        // match.
        if (!root.endsWith("/")) {
            root += "/";
        }
        return roots.contains(root);
    }

    /** Is the root among the unmounted roots. */
    public boolean isUnmountedRoot(String root) {
        if (!root.endsWith("/")) {
            root += "/";
        }
        return unmountedRoots.contains(root);
    }

    /**
     * Builds a button whose text and tooltip come from the two resource keys.
     */
    private static JButton createButton(String titleID, String tooltipID) {
        JButton btn = new JButton();
        ToolkitResources.setLocalizedText(btn, ToolkitResources.getString(titleID));
        btn.setToolTipText(ToolkitResources.getString(tooltipID));
        return btn;
    }

    /**
     * Re-checks the remount and delete buttons whenever the unmounted selection changes.
     */
    class UnmountedSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            enableUnmountedButtons();
        }
    }

    /**
     * Re-checks the unmount buttons whenever the mounted selection changes.
     */
    class RootSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            enableButtons();
        }
    }

    /**
     * Each action listener below only forwards to the matching private method.
     */
    class DeleteListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            deleteFS();
        }
    }

    class RemountListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            remountFS();
        }
    }

    class UnmountDeleteListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            unmountDeleteFS();
        }
    }

    class UnmountListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            unmountFS();
        }
    }

    class MountCopyListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            mountCopyFS();
        }
    }

    class MountListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            mountFS();
        }
    }
}
