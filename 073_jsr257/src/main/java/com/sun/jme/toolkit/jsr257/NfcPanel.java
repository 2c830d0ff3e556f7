/*
 * Emulates contactless tags in a Swing panel that plugs into the emulator's external event
 * framework. Tag definitions are parsed from XML files into NfcTag objects and kept in one shared
 * list, which feeds both the list model and the lookups in getTag. Selecting a tag rebuilds the
 * data tree and refreshes the button states. The Attach action and the script listener pass tags
 * to the NfcBridge, and writeTag stores incoming NDEF messages on attached, unlocked tags. The
 * setters for the property file, tags directory and predefined tags must run before start(),
 * because start() reads all three.
 */
package com.sun.jme.toolkit.jsr257;

import com.sun.jme.toolkit.bootstrap.StringUtils;
import com.sun.jme.toolkit.jsr257.script.ContactlessScript;
import com.sun.jme.toolkit.jsr257.script.ScriptPanel;
import com.sun.kvem.ExternalEventManager;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * This class represents the NFC GUI.
 */
public class NfcPanel extends JPanel implements EventGenUI {
    /**
     * Each label is resolved once, when the class initializes, so a change in locale later on does
     * not affect these strings.
     */
    private static final String CONTACTLESS_ERROR = ToolkitResources.getString(
            "ERROR");
    private static final String CONTACTLESS_TAB = ToolkitResources.getString(
            "CONTACTLESS");
    private static final String CONTACTLESS_TAG_DATA = ToolkitResources.getString(
            "CONTACTLESS.TAG_DATA");
    private static final String CONTACTLESS_AVAILABLE_TAGS = ToolkitResources.getString(
            "CONTACTLESS.AVAILABLE_TAGS");
    private static final String CONTACTLESS_PANEL_LOG = ToolkitResources.getString(
            "CONTACTLESS.PANEL_LOG");
    private static final String CONTACTLESS_PANEL_EMULATOR = ToolkitResources.getString(
            "CONTACTLESS.PANEL_EMULATOR");
    private static final String CONTACTLESS_MENU_DELETE = ToolkitResources.getString(
            "CONTACTLESS.MENU_DELETE");
    private static final String CONTACTLESS_BUTTON_CREATE = ToolkitResources.getString(
            "CONTACTLESS.CREATE");
    private static final String CONTACTLESS_BUTTON_REMOVE = ToolkitResources.getString(
            "CONTACTLESS.REMOVE");
    private static final String CONTACTLESS_BUTTON_ATTACH = ToolkitResources.getString(
            "CONTACTLESS.ATTACH");
    private static final String CONTACTLESS_BUTTON_DETACH = ToolkitResources.getString(
            "CONTACTLESS.DETACH");
    private static final String CONTACTLESS_ERROR_CREATETAG = ToolkitResources.getString(
            "CONTACTLESS.ERROR.CREATETAG");
    private static final String CONTACTLESS_PANEL_CARD_LOCK = ToolkitResources.getString(
            "CONTACTLESS.PANEL_CARD_LOCK");
    /* brige is main point of communication with this panel */
    protected NfcBridge bridge;
    /* parent frame */
    protected JFrame parent;

    /**
     * Both the Attach button and the script listener call bridge.attachTag directly, so the bridge
     * has to be set before the user or a script can attach a tag.
     */
    public void setBridge(NfcBridge bridge) {
        this.bridge = bridge;
    }
    /* property key for the last used tags directory */
    private static final String PROPERTY_NAME_CREATE_TAG_DIR = "tags.dir";
    /**
     * initTags resolves each predefined tag name against this directory as "<name>.xml".
     */
    protected File tagsDirectory;
    /**
     * The file chooser opens here. The value is loaded from the saved properties and replaced by
     * the parent folder of every file the user picks.
     */
    protected File currentDirectory;
    /**
     * This path is read by initProperties and rewritten in full by storeProperty each time a value
     * is stored.
     */
    protected String propertyFile;
    protected Properties properties;
    protected JButton buttonOpen;
    protected JButton buttonDelete;
    protected JButton buttonAttach;
    protected JButton buttonDetach;
    protected JCheckBox lockedTagCheckBox;

    /**
     * Registers this panel so the event manager can host it; the manager is not kept afterwards.
     */
    public void setExternalEventManager(ExternalEventManager em) {
        em.register(this);
    }
    private static final Logger LOGGER = Logger.getLogger(
            NfcPanel.class);
    /* list containing created tags */
    private List<NfcTag> tags = new LinkedList<NfcTag>();
    /* list model over the created tags */
    private transient TagListModel tagListModel;
    private transient JList tagList;
    private transient JTextArea statusTextArea;
    /**
     * Pre-incremented in addTag, so the first tag gets id 1. Ids are never reused, even after a
     * tag is removed.
     */
    private transient int tagId;
    private transient JTree dataTree;
    private transient DefaultMutableTreeNode root;
    private transient ScriptPanel scriptPanel;
    private transient ContactlessScript.TagListener scriptListener;
    /**
     * A comma-separated list of tag names that initTags loads at start-up.
     */
    private String predefinedTags;
    private String[] apiName; // APIs to be simulated

    public void setCurrentDirectory(File currentDirectory) {
        this.currentDirectory = currentDirectory;
    }

    public void setTagsDirectory(File tagsDirectory) {
        this.tagsDirectory = tagsDirectory;
    }

    public void setPropertyFile(String propertyFile) {
        this.propertyFile = propertyFile;
    }

    public void setPredefinedTags(String predefinedTags) {
        this.predefinedTags = predefinedTags;
    }

    /**
     * Order matters here. initProperties must restore currentDirectory first, and mainPanel must
     * create tagList, tagListModel, root and scriptPanel before initTags, because addTag and
     * getTag use all of them.
     */
    public void start() {
        initProperties();
        // init panel looks
        setLayout(new BorderLayout(0, 0));
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(mainPanel(), BorderLayout.CENTER);
        // init emulator tags
        initTags();
        updateButtonStates();
    }

    public void setParent(JFrame parent) {
        this.parent = parent;
    }

    public String getTitle() {
        return CONTACTLESS_TAB;
    }

    /**
     * Splits the configured string with StringUtils.parseList and stores the resulting names as an
     * array for getAPIName.
     */
    public void setAPIName(String names) {
        List nameList = StringUtils.parseList(names);
        apiName = (String[]) nameList.toArray(
                new String[nameList.size()]);
    }

    public String[] getAPIName() {
        return apiName;
    }

    /**
     * This panel supplies no event data for any id.
     */
    public String getEventData(String eventId) {
        return null;
    }

    public JPanel getGUI() {
        return this;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Prefixes each line with the local wall-clock time, so a message "x" written at 14:03:07
     * appears as "[14:03:07]  x". The text area is appended directly, without switching to the
     * Swing thread.
     */
    public void writeStatus(String string) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(
                "[HH:mm:ss]");
        statusTextArea.append(format.format(cal.getTime()) + "  " + string
                + "\n");
    }

    /**
     * Resolves the card through getTag, which searches both the panel tags and the script tags. An
     * unknown or detached card is only logged and the method returns normally. A locked tag is
     * logged and then reported to the caller as an IOException. Otherwise the message replaces the
     * tag's NDEF content.
     */
    public void writeTag(int cardId, NDEFMessage message)
            throws IOException {
        NfcTag tag = getTag(cardId);
        if (tag == null || !tag.isAttached()) {
            writeStatus(MessageFormat.format(
                    ToolkitResources.getString(
                    "CONTACTLESS.TAG.RECEIVED_UNKNOWN"),
                    new Object[]{cardId}));
            return;
        }

        if (tag.isLocked()) {
            String msg = ToolkitResources.format(
                    "CONTACTLESS.WRITE.ERROR.LOCKED_TAG",
                    tag.getTitle());

            writeStatus(msg);
            throw new IOException(msg);
        }

        tag.setNdefMessage(message);
        writeStatus(MessageFormat.format(
                ToolkitResources.getString("CONTACTLESS.TAG.WRITTEN"),
                new Object[]{tag.getTitle()}));

        /* update data tree if necessary */
        if (tag == tagList.getSelectedValue()) {
            // The reference comparison means the tree is redrawn only when the written tag is the
            // one currently displayed.
            setTagNode(tag);
        }
    }

    /**
     * Panel-created tags are searched before script tags, and the first match by id wins. A lookup
     * returns null when neither list holds the id.
     */
    public NfcTag getTag(int cardId) {
        // check in tag list first
        for (NfcTag tag : tags) {
            if (tag.getId() == cardId) {
                return tag;
            }

        }

        // check in script tag list
        for (NfcTag tag : scriptPanel.getTags()) {
            if (tag.getId() == cardId) {
                return tag;
            }

        }

        return null;
    }

    /**
     * The dialog is queued on the Swing event thread, so the method can be called from non-UI
     * threads. A null parent centers the dialog on the screen.
     */
    public void showError(final String error) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(null, // parent frame
                        error, // message
                        getTitle(), // title of the dialog
                        JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Stacks three parts vertically: the emulated tag area, the script panel and the log. The
     * ScriptPanel is given this panel and a listener that routes script output and attach requests
     * back here.
     */
    private JPanel mainPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        scriptPanel = new ScriptPanel(this, new ScriptListenerImpl());
        panel.add(tagsPanel());
        panel.add(scriptPanel);
        panel.add(statusPanel());
        return panel;
    }

    private JPanel tagsPanel() {
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.add(this.listPanel(), BorderLayout.WEST);
        panel.add(treePanel(), BorderLayout.CENTER);
        panel.add(buttonPanel(), BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createTitledBorder(
                CONTACTLESS_PANEL_EMULATOR));
        return panel;
    }

    private JPanel treePanel() {
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        JLabel label = new JLabel(CONTACTLESS_TAG_DATA);
        panel.add(label, BorderLayout.NORTH);
        root = new DefaultMutableTreeNode("root");
        // The root node is a fixed holder. setTagNode clears and refills its children, and the
        // tree keeps this same instance.
        dataTree = new JTree(root);
        label.setLabelFor(dataTree);
        // Hiding the root makes its UID, properties and message nodes appear as top-level entries.
        dataTree.setRootVisible(false);
        panel.add(new JScrollPane(dataTree), BorderLayout.CENTER);
        return panel;
    }

    private JPanel listPanel() {
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        JLabel label = new JLabel(CONTACTLESS_AVAILABLE_TAGS);
        panel.add(label, BorderLayout.NORTH);
        tagListModel = new TagListModel();
        // The model reads the shared tags list directly, so the list shows whatever that list
        // holds whenever the model fires a change.
        tagList = new JList(tagListModel);
        label.setLabelFor(tagList);
        // set cell renderer to highlight attached tags
        tagList.setCellRenderer(new TagListRenderer());
        JScrollPane sp = new JScrollPane(tagList);
        // The scroll pane's preferred width keeps the list column narrow beside the data tree in
        // the WEST slot.
        sp.setPreferredSize(new Dimension(150, 150));
        panel.add(sp, BorderLayout.CENTER);
        tagList.setMinimumSize(new Dimension(10, 10));
        // listen to changes in tag list
        tagList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                // Each selection change, including a cleared selection (null), rebuilds the tree
                // and recomputes which buttons are enabled.
                setTagNode((NfcTag) tagList.getSelectedValue());
                updateButtonStates();
            }
        });
        return panel;
    }

    private JPanel statusPanel() {
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        statusTextArea = new JTextArea();
        statusTextArea.setEditable(false);
        // Derives a plain 10-point font from the area's current font family.
        statusTextArea.setFont(statusTextArea.getFont().deriveFont(
                Font.PLAIN, 10));
        statusTextArea.setRows(15);
        panel.add(new JScrollPane(statusTextArea), BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createTitledBorder(
                CONTACTLESS_PANEL_LOG));

        // handle pressing delete key over status text area
        statusTextArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ev) {
                // Pressing Delete while the log has focus clears the whole log.
                if (ev.getKeyCode() == KeyEvent.VK_DELETE) {
                    statusTextArea.setText("");
                }

            } // end of keyPressed
        }); // end of addKeyListener

        // add popup context menu for clearing log panel
        final JPopupMenu popup = new JPopupMenu();
        JMenuItem mi = new JMenuItem();
        ToolkitResources.setLocalizedText(mi, CONTACTLESS_MENU_DELETE);
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                statusTextArea.setText("");
            }
        });
        popup.add(mi);
        statusTextArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Button 3 is checked as well as the platform popup trigger, because on some
                // platforms the trigger fires on release rather than on press.
                if ((e.getButton() == MouseEvent.BUTTON3) || (e.isPopupTrigger())) {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }

            }
        });

        return panel;
    }

    private JPanel buttonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createGlue());
        buttonOpen = new JButton();
        ToolkitResources.setLocalizedText(buttonOpen, CONTACTLESS_BUTTON_CREATE);
        buttonDelete = new JButton();
        ToolkitResources.setLocalizedText(buttonDelete, CONTACTLESS_BUTTON_REMOVE);
        buttonAttach = new JButton();
        ToolkitResources.setLocalizedText(buttonAttach, CONTACTLESS_BUTTON_ATTACH);
        buttonDetach = new JButton();
        ToolkitResources.setLocalizedText(buttonDetach, CONTACTLESS_BUTTON_DETACH);
        lockedTagCheckBox = new JCheckBox();
        ToolkitResources.setLocalizedText(lockedTagCheckBox,
                CONTACTLESS_PANEL_CARD_LOCK);
        // Create tag button action
        buttonOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null currentDirectory makes the chooser open in the user's default directory.
                JFileChooser chooser = new JFileChooser(currentDirectory);
                chooser.setFileFilter(
                        new FileNameExtensionFilter(
                        ToolkitResources.getString("CONTACTLESS.TAGS.FILTER"),
                        "xml"));
                if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    // The directory is remembered and saved even if addTag fails, because addTag
                    // reports its own errors and does not throw.
                    currentDirectory = file.getParentFile();
                    addTag(file, file.getName());
                    //Store tags dir in properties
                    storeProperty(PROPERTY_NAME_CREATE_TAG_DIR, currentDirectory.getAbsolutePath());
                }

            }
        });
        // Remove tag button action
        buttonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The index is checked against the shared tags list, because the list model
                // positions are the indexes into that list.
                int index = tagList.getSelectedIndex();
                if (index >= 0 && index < tags.size()) {
                    NfcTag tag = (NfcTag) tagList.getSelectedValue();
                    writeStatus(MessageFormat.format(
                            ToolkitResources.getString(
                            "CONTACTLESS.TAG.REMOVED"),
                            new Object[]{tag.getTitle()}));
                    // The tag is removed by index, and the model is then told that the whole range
                    // changed so that the list repaints.
                    tags.remove(index);
                    tagListModel.tagsChanged();
                    // set new selected value
                    index = tagList.getSelectedIndex();
                    if (index >= 0 && index < tags.size()) {
                        setTagNode((NfcTag) tagList.getSelectedValue());
                    } else {
                        setTagNode(null);
                    }

                    updateButtonStates();
                }

            }
        });
        panel.add(buttonOpen);
        panel.add(Box.createHorizontalStrut(6));
        panel.add(buttonDelete);
        panel.add(Box.createHorizontalStrut(12));
        // Attach stays disabled until updateButtonStates finds a valid, detached selection.
        buttonAttach.setEnabled(false);
        // Attach tag button action
        buttonAttach.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                NfcTag tag = (NfcTag) tagList.getSelectedValue();
                // The bridge is notified before the tag is flagged as attached. updateUI then
                // repaints the list so the renderer can apply the attached highlight.
                bridge.attachTag(tag);
                tag.setAttached(true);
                writeStatus(MessageFormat.format(
                        ToolkitResources.getString("CONTACTLESS.TAG.ATTACHED"),
                        new Object[]{tag.getTitle()}));
                updateButtonStates();
                tagList.updateUI();
            }
        });
        panel.add(buttonAttach);
        panel.add(Box.createHorizontalStrut(6));
        buttonDetach.setEnabled(false);
        // Detach tag button action
        buttonDetach.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                NfcTag tag = (NfcTag) tagList.getSelectedValue();
                // Only the tag's flag changes here; the bridge is not called. After this, writeTag
                // treats the card as unknown.
                tag.setAttached(false);
                writeStatus(MessageFormat.format(
                        ToolkitResources.getString("CONTACTLESS.TAG.DETACHED"),
                        new Object[]{tag.getTitle()}));
                updateButtonStates();
                tagList.updateUI();
            }
        });
        panel.add(buttonDetach);
        panel.add(Box.createHorizontalStrut(6));
        panel.add(lockedTagCheckBox);
        lockedTagCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                NfcTag tag = (NfcTag) tagList.getSelectedValue();
                // If the box is toggled with nothing selected, updateButtonStates resets it to
                // unchecked.
                if (tag == null) {
                    updateButtonStates();
                    return;
                }
                // The lock state is flipped from the tag's own value rather than read from the
                // checkbox, and updateButtonStates then syncs the checkbox back to the tag.
                tag.setLocked(!tag.isLocked());
                updateButtonStates();
                tagList.updateUI();
            }
        });

        panel.add(Box.createGlue());
        // Wraps the existing border with 6 pixels of empty space below the button row.
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 6, 0),
                panel.getBorder()));
        return panel;
    }

    /**
     * The update is deferred to the Swing event thread. With a valid selection, Attach and Detach
     * reflect the attached flag, Delete is enabled and the checkbox shows the lock state;
     * otherwise every control is disabled or cleared. Any Throwable thrown during the update is
     * logged, not propagated.
     */
    private void updateButtonStates() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int index = tagList.getSelectedIndex();
                boolean validSelection = (index >= 0 && index < tags.size());
                try {
                    if (validSelection) {
                        NfcTag tag = (NfcTag) tagList.getSelectedValue();
                        buttonAttach.setEnabled(!tag.isAttached());
                        buttonDetach.setEnabled(tag.isAttached());
                        buttonDelete.setEnabled(true);
                        lockedTagCheckBox.setSelected(tag.isLocked());
                    } else {
                        buttonAttach.setEnabled(false);
                        buttonDetach.setEnabled(false);
                        buttonDelete.setEnabled(false);
                        lockedTagCheckBox.setSelected(false);
                    }

                } catch (Throwable ex) {
                    LOGGER.warn("Exception", ex);
                }

            }
        });
    }

    /**
     * Rebuilds the tree from scratch. It adds a UID node, then a properties node with one child
     * per entry of tag.getProperties(), then the NDEF message if there is one. updateUI makes the
     * tree pick up the new children, and expandAll then opens every level.
     */
    public void setTagNode(NfcTag tag) {
        root.removeAllChildren();
        if (tag == null) {
            dataTree.updateUI();
            return;
        }

        DefaultMutableTreeNode idNode = new DefaultMutableTreeNode(
                ToolkitResources.format("CONTACTLESS.TREE.UID", tag.getUidName()));

        DefaultMutableTreeNode propNode = new DefaultMutableTreeNode(
                ToolkitResources.getString("CONTACTLESS.TREE.PROPERTIES"));
        for (int i = 0; i < tag.getProperties().length; i++) {
            propNode.add(new DefaultMutableTreeNode(tag.getPropertyName(i)));

        }

        root.add(idNode);
        root.add(propNode);
        setNDEFMessageNode(root, tag.getNdefMessage());
        dataTree.updateUI();
        expandAll(dataTree, new TreePath(root));
    }

    /**
     * Recurses together with setNDEFRecordNode, so nested messages inside records appear as deeper
     * subtrees. A null message adds nothing.
     */
    private void setNDEFMessageNode(DefaultMutableTreeNode node,
            NDEFMessage msg) {
        if (msg != null) {
            DefaultMutableTreeNode msgNode = new DefaultMutableTreeNode(
                    ToolkitResources.getString("CONTACTLESS.TREE.NDEFMessage"));
            node.add(msgNode);
            for (int i = 0; i < msg.getNumberOfRecords(); i++) {
                setNDEFRecordNode(msgNode, msg.getRecord(i));
            }

        }

    }

    /**
     * Each record gets a format node and a name node, plus an id node when the record has an id.
     * Below these it gets either a nested message or its raw payload.
     */
    private void setNDEFRecordNode(DefaultMutableTreeNode node,
            NDEFRecord rec) {
        DefaultMutableTreeNode recNode = new DefaultMutableTreeNode(
                ToolkitResources.getString("CONTACTLESS.TREE.NDEFRecord"));
        node.add(recNode);
        NDEFRecordType type = rec.getRecordType();
        DefaultMutableTreeNode fmtNode = new DefaultMutableTreeNode(
                ToolkitResources.format("CONTACTLESS.TREE.NDEFRecord.FORMAT",
                type.getFormatName()));
        DefaultMutableTreeNode nameNode = new DefaultMutableTreeNode(
                ToolkitResources.format("CONTACTLESS.TREE.NDEFRecord.NAME",
                type.getName()));
        recNode.add(fmtNode);
        recNode.add(nameNode);

        byte[] identifier = rec.getId();
        // The id bytes are decoded with the platform default charset.
        if (identifier != null) {
            recNode.add(
                    new DefaultMutableTreeNode(
                    ToolkitResources.format("CONTACTLESS.TREE.NDEFRecord.ID",
                    new String(identifier))));
        }

        NDEFMessage msg = null;
        // A record without a nested message is expected to throw here. Any exception is treated as
        // "no nested message", and msg stays null.
        try {
            msg = rec.getNestedNDEFMessage(0);
            setNDEFMessageNode(recNode, msg);
        } catch (Exception ex) {
            // N/A
        }

        byte[] data = rec.getPayload();
        // The payload is shown only when no nested message was found. Newlines become spaces so
        // the value fits on one node line; for example, the five bytes "ab\ncd" show as length 5
        // and "ab cd".
        if (msg == null && data != null) {
            String val = new String(data).replace('\n', ' ');
            recNode.add(new DefaultMutableTreeNode(
                    ToolkitResources.format("CONTACTLESS.TREE.NDEFRecord.PAYLOAD.LENGTH",
                    data.length + "")));
            recNode.add(new DefaultMutableTreeNode(
                    ToolkitResources.format("CONTACTLESS.TREE.NDEFRecord.PAYLOAD",
                    val)));
        }

    }

    /**
     * Works depth-first, expanding each child subtree before the parent path. This ensures every
     * descendant path is expanded, not just the top level.
     */
    private void expandAll(JTree tree, TreePath parent) {
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(tree, path);
            }

        }

        tree.expandPath(parent);
    }

    /**
     * Each token becomes tagsDirectory/<token>.xml, so "a,b" loads a.xml and b.xml.
     * StringTokenizer skips empty tokens, so "a,,b" loads the same two files. A failure on one
     * token is logged, and the loop moves on to the next.
     */
    private void initTags() {
        StringTokenizer st = new StringTokenizer(predefinedTags, ",");
        while (st.hasMoreTokens()) {
            try {
                String token = st.nextToken();
                File file = new File(tagsDirectory, token + ".xml");
                addTag(file, token);
            } catch (Exception ex) {
                LOGGER.warn("[jsr257] Error", ex);
            }

        }

    }

    /**
     * tagId is incremented before NfcTag.createInstance runs, so a failure inside createInstance
     * still uses up an id, while a failure in the XmlParser constructor does not. On success, the
     * new tag is selected, scrolled into view, shown in the tree and logged. On failure, the error
     * is logged and also shown in a modal dialog.
     */
    private void addTag(File file, String name) {
        try {
            XmlParser parser = new XmlParser(file.getAbsolutePath());
            NfcTag tag = NfcTag.createInstance(++tagId, name, parser);
            tags.add(tag);
            tagListModel.tagsChanged();
            tagList.setSelectedValue(tag, true);
            setTagNode(tag);
            updateButtonStates();
            writeStatus(MessageFormat.format(
                    ToolkitResources.getString("CONTACTLESS.TAG.CREATED"),
                    new Object[]{tag.getTitle()}));
        } catch (Exception ex) {
            writeStatus(MessageFormat.format(
                    ToolkitResources.getString("CONTACTLESS.TAG.UNABLE_TO_CREATE"),
                    new Object[]{file.getAbsolutePath()}));
            JOptionPane.showMessageDialog(
                    parent,
                    CONTACTLESS_ERROR_CREATETAG + " " // message
                    + file.getAbsolutePath(),
                    CONTACTLESS_ERROR, // title of the dialog
                    JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * A missing file leaves the properties empty, and currentDirectory is then left as set by its
     * setter. Load errors are logged, not propagated.
     */
    private void initProperties() {
        properties = new Properties();
        try {
            File file = new File(propertyFile);
            if (file.exists()) {
                properties.load(new FileInputStream(file));
                String tagsDir = properties.getProperty(
                        PROPERTY_NAME_CREATE_TAG_DIR);
                if (tagsDir != null) {
                    currentDirectory = new File(tagsDir);
                }

            }

        } catch (Exception ex) {
            LOGGER.warn("[jsr257] Unable to load properties from: "
                    + propertyFile, ex);
        }

    }

    /**
     * Writes the entire property set back to propertyFile, replacing the file's previous contents,
     * so the in-memory properties must hold every key to keep.
     */
    public void storeProperty(String name, String value) {
        try {
            properties.put(name, value);
            properties.store(new FileOutputStream(
                    propertyFile), null);
        } catch (Exception ex) {
            LOGGER.warn("[jsr257] Unable to store properties to : "
                    + propertyFile, ex);
        }

    }

    // ---------------------------------------------------
    private class TagListModel extends AbstractListModel implements
            ListModel {
        int selectedId = 0;

        /**
         * Reads the shared tags list live on every call, so it never holds a copy that could go
         * stale.
         */
        public Object getElementAt(int i) {
            return tags.get(i);
        }

        public int getSize() {
            return tags.size();
        }

        public void tagsChanged() {
            // Reports the range 0..size as changed, which covers every current row after an add or
            // a remove.
            fireContentsChanged(this, 0, tags.size());
        }
    }

    /**
     * The superclass call resets colours for each cell, so only cells whose tag is attached get
     * the orange background; the text is always the tag title.
     */
    public class TagListRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            NfcTag tag = (NfcTag) value;
            setText(tag.getTitle());
            if (tag.isAttached()) {
                setBackground(Color.ORANGE);
            }

            return this;
        }
    }

    // ---------------------------------------
    class ScriptListenerImpl implements ContactlessScript.TagListener {
        /**
         * Script output goes to the same timestamped log as the panel's own messages.
         */
        public void print(String str) {
            writeStatus(str);
        }

        public void attach(NfcTag tag) {
            // A script attach only notifies the bridge; it does not change the tag's attached flag
            // here.
            bridge.attachTag(tag);
        }
    }
}
