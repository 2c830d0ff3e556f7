/*
 * Builds a Swing panel for editing emulated access points and turns the edits into access point
 * events. The top half is a table backed by AccessPointProxyServer, the bottom half shows the
 * selected point's own controls, and there are add/remove buttons and a SIM selector. start() has
 * to run after the setters, because it reads propertyDir, the parent frame, the table headers and
 * the proxy server. Availability and connection edits are written reflectively onto the proxy
 * beans and sent to eventBridge on background threads as codes 50 to 53. The radio column picks
 * the default point, and AccessPointStorage persists the list when the SIM changes or the parent
 * window closes.
 */
package com.sun.jme.toolkit.ui.accesspoint;

import com.sun.jme.emulator.events.spi.EventDataProvider;
import com.sun.jme.emulator.events.spi.EventManagerSpi;
import com.sun.jme.toolkit.bootstrap.StringUtils;
import com.sun.jme.toolkit.ui.accesspoint.api.AccessPoint;
import com.sun.jme.toolkit.ui.accesspoint.api.NetworkInterfaceSelector;
import com.sun.kvem.ExternalEventManager;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * This UI component will behave as an event source and also allows to modfy
 * the state of access points in order to create selected events.
 */
public class AccessPointPanel implements EventGenUI, EventDataProvider {

    /**
     * getUiString joins these keys with dots into resource names, so ACCESS_POINT_UI_KEY, BUTTON
     * and ADD_ACCESS_POINT give "ACCESS_POINT.BUTTON.ADD".
     */
    private static final String ACCESS_POINT_UI_KEY = "ACCESS_POINT";
    private static final String BUTTON = "BUTTON";
    private static final String TITLE = "TITLE";
    private static final String LABEL = "LABEL";
    private static final String MESSAGE = "MESSAGE";
    private static final String SELECT_NETWORK = "SELECT_NETWORK";
    private static final String NETWORK_NOT_FOUND = "NETWORK_NOT_FOUND";
    private static final String PROPERTY_NETWORK_NAME = "network.name";
    private static final String PROPERTY_NETWORK_IP = "network.ip";
    private static final String ADD_ACCESS_POINT = "ADD";
    private static final String REMOVE_ACCESS_POINT = "REMOVE";
    private static final String NO_CONTROLS = "NO_CONTROLS";
    private static final String SIM_CARD = "SIM_CARD";

    /**
     * Frame whose close events trigger storing; it must be set through setParent before start,
     * otherwise no close listener is added.
     */
    private JFrame parent;
    private final JPanel gui = new JPanel();
    /**
     * Lower half of the split pane; displayAccessPointControls replaces its viewport each time the
     * selected row changes.
     */
    private JScrollPane accessPointControlsScrollPane = new JScrollPane();
    private JTable accessPointsTable;
    private JSplitPane splitPane;
    protected String propertyDir;
    /**
     * SIM selector with two entries; its selected index (0 or 1) is the subscriber id given to new
     * access points and used when reloading storage.
     */
    private final JComboBox subscriberId = new JComboBox(new String[] { "0", "1" });

    private String title;
    /**
     * One header per table column, filled by setTableHeader1 to setTableHeader5 and returned as-is
     * by getColumnName, so an unset entry leaves that header null.
     */
    private String tableHeaders[] = new String[5];
    /**
     * Injected server that feeds the table model and the selection lookups; the button handlers
     * fetch AccessPointProxyServer.getInstance() instead.
     */
    private AccessPointProxyServer accessPointrProxyServer;

    /**
     * Codes passed to eventBridge.injectAccessPointEvent: availability maps to 50/51 and
     * connection to 52/53.
     */
    private final static int EVENT_ACCESS_POINT_AVAILABLE = 50;
    private final static int EVENT_ACCESS_POINT_UNAVAILABLE = 51;
    private final static int EVENT_ACCESS_POINT_CONNECTED = 52;
    private final static int EVENT_ACCESS_POINT_DISCONNECTED = 53;

    /**
     * May stay null, in which case notifySystemValueChanged sends nothing.
     */
    private EventManagerSpi eventBridge;
    private String[] apiName;
   
    private final static Logger LOGGER = Logger.getLogger(AccessPointPanel.class);

    /**
     * Must be called after the setters: initProperties builds a File from propertyDir, and the
     * model constructor registers a listener on accessPointrProxyServer.
     */
    public void start() {
        initProperties();

        gui.setLayout(new BorderLayout());

        // Create custom table and set some properties
        accessPointsTable = new JTable();
        // The model listens to the server, so rows added or removed there show up in the table
        // without calls from this panel.
        accessPointsTable.setModel(
            new AccessPointsTableModel(accessPointsTable, accessPointrProxyServer));
        // Single selection makes getSelectedRow name exactly one proxy, which both the controls
        // pane and the remove button act on.
        accessPointsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // Set column sizes to show all data as well as possible.
        accessPointsTable.getColumnModel().getColumn(0).setPreferredWidth(50);
        accessPointsTable.getColumnModel().getColumn(1).setPreferredWidth(500);
        accessPointsTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        accessPointsTable.getColumnModel().getColumn(3).setPreferredWidth(100);
        accessPointsTable.getColumnModel().getColumn(4).setPreferredWidth(50);
       
        
        // Define the editor for the button column
        accessPointsTable.getColumnModel().getColumn(4).setCellEditor(new ButtonEditor());
        
        // Define the renderer for button column
        accessPointsTable.getColumnModel().getColumn(4).setCellRenderer(new ButtonTableCellRenderer());

        // Actual size has to match preferred size
        accessPointsTable.setPreferredScrollableViewportSize(
                accessPointsTable.getPreferredSize());

        // Wrapping the table in a scroll pane is what makes the column headers appear.
        JScrollPane tableScrollPane = new JScrollPane(accessPointsTable);

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.add(tableScrollPane, JSplitPane.TOP);
        splitPane.add(accessPointControlsScrollPane, JSplitPane.BOTTOM);

        // Both halves get a minimum height of 100 pixels, so the divider cannot collapse either
        // one below that.
        Dimension minimumSize = new Dimension(0, 100);
        tableScrollPane.setMinimumSize(minimumSize);
        accessPointControlsScrollPane.setMinimumSize(minimumSize);

        gui.add(splitPane, BorderLayout.CENTER);

        JPanel panel = new JPanel(new FlowLayout());
        final String removeAccessPoint =
            getUiString(ACCESS_POINT_UI_KEY, BUTTON, REMOVE_ACCESS_POINT);
        final JButton removeAccessPointButton = new JButton();
        ToolkitResources.setLocalizedText(removeAccessPointButton, removeAccessPoint);
        removeAccessPointButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                AccessPointProxyServer instance = AccessPointProxyServer.getInstance();
                
                // The id is captured before removal, because afterwards this index points at a
                // different proxy or past the end.
                int selectedRow = accessPointsTable.getSelectedRow();
                int id = instance.getAccessPointProxyByIndex(selectedRow).getAccessPointInfo().getId();
                
                instance.removeAccessPointProxy(selectedRow);
               
                // The model reads its row count straight from the server, so this count already
                // excludes the removed row; for example, 3 rows become 2 and the button stays
                // enabled, while 2 become 1 and it is disabled.
                removeAccessPointButton.setEnabled(1 < accessPointsTable.getRowCount());

                // Refresh components.
                AccessPointProxy selectedProxy =
                    accessPointrProxyServer.getAccessPointProxyByIndex(
                            accessPointsTable.getSelectedRow());
                // Shows the controls for whichever row is selected once the removal is done.
                displayAccessPointControls(selectedProxy);
                
                // remove from file
                AccessPointStorage.remove(id);
            }
        });

        final String addAccessPoint =
            getUiString(ACCESS_POINT_UI_KEY, BUTTON, ADD_ACCESS_POINT);
        final JButton addAccessPointButton = new JButton();
        ToolkitResources.setLocalizedText(addAccessPointButton, addAccessPoint);
        addAccessPointButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                AccessPointProxyServer instance = AccessPointProxyServer.getInstance();
                
                DefaultAccessPointGuiProxy proxy = new DefaultAccessPointGuiProxy();
                // The new id is one above the current largest, for example max id 4 gives 5, so it
                // does not clash with a stored id.
                proxy.setId(instance.getMaxId() + 1);
                proxy.setName("New Access Point");
                proxy.setConnected(false);
                // The new point belongs to the SIM currently chosen in the selector.
                proxy.setSubscriberId(subscriberId.getSelectedIndex());
                
                // Controls and network interface are prepared before the proxy reaches the server,
                // so the table and the controls pane find it complete.
                proxy.createGuiControls();
                proxy.initNetworkInterface();
                
                // The server's property event makes the model insert the row on the event thread
                // and scroll to it.
                instance.addAccessPointProxy(proxy);
                
                // getRowCount already includes the new proxy, so for example 1 row becomes 2 and
                // removal is enabled.
                removeAccessPointButton.setEnabled(1 < accessPointsTable.getRowCount());
                
                AccessPointProxyServer ps = AccessPointProxyServer.getInstance();
                
                int[] sim0 = ps.getAccessPointsForSubscriber(0);
                int[] sim1 = ps.getAccessPointsForSubscriber(1);
                System.out.println("" + sim0 + sim1);
            }
        });
        // Removal is allowed only with a valid selection and more than one row, so the button
        // never removes the last access point.
        accessPointsTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    int row = accessPointsTable.getSelectedRow();
                    
                    if (1 < accessPointsTable.getRowCount()) {
                        removeAccessPointButton.setEnabled(
                            0 <= row && row < accessPointsTable.getRowCount());
                    } else {
                        removeAccessPointButton.setEnabled(false);
                    }
                }
            });
        panel.add(addAccessPointButton);
        panel.add(removeAccessPointButton);
        gui.add(panel, BorderLayout.SOUTH);
        
        // subscriber id selector
        JPanel idPanel = new JPanel(new FlowLayout());
        idPanel.add(new JLabel(getUiString(ACCESS_POINT_UI_KEY, SIM_CARD)));
        idPanel.add(subscriberId);
        // Non-editable, so only the listed ids 0 and 1 can be chosen.
        subscriberId.setEditable(false);
        gui.add(idPanel, BorderLayout.NORTH);
        // The current list is stored first and then the list for the new index is loaded, so edits
        // made under the previous SIM are written before the list is replaced.
        subscriberId.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
               // save all
               AccessPointStorage.storeAccessPoints();
               
               // load new
               AccessPointStorage.loadAccessPoints(AccessPointStorage.getPropertyFiles(), 
                       subscriberId.getSelectedIndex());
            }
        });       

        // Runs after the table and model exist, because it attaches to the table's selection
        // model.
        bindControllers();

        gui.validate();
        gui.repaint();
    }

    /**
     * Adds the listener that swaps the controls pane, then posts the selection of row 0 to the
     * event queue so it happens after construction and shows the first point's controls.
     */
    private void bindControllers() {
        accessPointsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are skipped, so the controls pane changes once per finished
                // selection change.
                if (!e.getValueIsAdjusting()) {
                    AccessPointProxy selectedProxy =
                        accessPointrProxyServer.getAccessPointProxyByIndex(
                            accessPointsTable.getSelectedRow());
                    displayAccessPointControls(selectedProxy);
                }
            }

        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                accessPointsTable.getSelectionModel().setSelectionInterval(0, 0);
            }
        });
    }

    /**
     * Must run on the event dispatch thread, which the assert checks only when assertions are
     * enabled. Proxies that are AccessPointGuiProxy supply their own component; any other proxy,
     * including null (instanceof is false for null), gets a centered NO_CONTROLS label.
     */
    protected void displayAccessPointControls(AccessPointProxy proxy) {
        assert SwingUtilities.isEventDispatchThread();

        JComponent scrollContents;
        if (proxy instanceof AccessPointGuiProxy) {
            scrollContents = ((AccessPointGuiProxy)proxy).getGuiControls();
        } else {
            scrollContents = new JLabel(
                    getUiString(ACCESS_POINT_UI_KEY, NO_CONTROLS), SwingConstants.CENTER);
        }
        accessPointControlsScrollPane.setViewportView(scrollContents);
    }

    /**
     * Returns true only when an interface was set on accessPoint. With none found it shows a
     * notice and returns false; with one it takes it without asking; with several it offers a
     * drop-down of names, preselecting the first. Cancelling gives null and returns false, and a
     * chosen name maps back to the first interface with that name.
     */
    protected static boolean selectNetworkInterfaceDialog(AccessPoint accessPoint) {
        String selectedNetworkName;
        NetworkInterfaceSelector[] networkInterfaces =
            NetworkInterfaceSelector.getNetworkInterfaces();
        int interfaceCount = networkInterfaces.length;
        if (interfaceCount == 0) {
            JOptionPane.showMessageDialog(null,
                    getUiString(ACCESS_POINT_UI_KEY, LABEL, NETWORK_NOT_FOUND),
                    getUiString(ACCESS_POINT_UI_KEY, TITLE, SELECT_NETWORK),
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (interfaceCount == 1) {
            accessPoint.setNetworkInterface(networkInterfaces[0]);
            return true;
        } else if (1 < interfaceCount) {
            String[] interfaceNames = new String[interfaceCount];
            for (int i = 0; i < interfaceCount; ++i) {
                interfaceNames[i] = networkInterfaces[i].getName();
            }
            // The label resource is a MessageFormat pattern that gets the access point's name as
            // its first argument.
            selectedNetworkName = (String)JOptionPane.showInputDialog(null,
                    MessageFormat.format(
                        getUiString(ACCESS_POINT_UI_KEY, LABEL, SELECT_NETWORK),
                        accessPoint.getName()),
                    getUiString(ACCESS_POINT_UI_KEY, TITLE, SELECT_NETWORK),
                    JOptionPane.PLAIN_MESSAGE,
                    null, interfaceNames, networkInterfaces[0]);
            if (null == selectedNetworkName) {
                return false;
            } else {
                for (int i = 0; i < interfaceCount; ++i) {
                    if (interfaceNames[i].equals(selectedNetworkName)) {
                        accessPoint.setNetworkInterface(networkInterfaces[i]);
                        return true;
                    }
                }
                return false;
            }
        } else {
            return false;
        } 
    }

    /**
     * @inheritDoc
     */
    public String getEventData(String value) {
        return null;
    }

    /**
     * @inheritDoc
     */
    public JPanel getGUI() {
        return gui;
    }

    /**
     * @inheritDoc
     */
    public String getTitle() {
        return title;
    }

    public void setAPIName(String list) {
        // Splits the list string with StringUtils.parseList and keeps the result as the array that
        // getAPIName returns.
        List<String> l = StringUtils.parseList(list);
        apiName = l.toArray(new String[l.size()]);
    }

    public String[] getAPIName() {
        return apiName;
    }

    public void setParent(JFrame value) {
        this.parent = value;
    }

    public void setExternalEventManager(ExternalEventManager value) {
        // Only registers this panel with the manager; the manager itself is not kept.
        value.register(this);
    }

    public void setAccessPointProxyServer(AccessPointProxyServer accessPointrProxyServer) {
        this.accessPointrProxyServer = accessPointrProxyServer;
    }

    public void setPropertyDir(String propertyDir) {
        this.propertyDir = propertyDir;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTableHeader1(String tableHeader1) {
        this.tableHeaders[0] = tableHeader1;
    }

    public void setTableHeader2(String tableHeader2) {
        this.tableHeaders[1] = tableHeader2;
    }

    public void setTableHeader3(String tableHeader3) {
        this.tableHeaders[2] = tableHeader3;
    }

    public void setTableHeader4(String tableHeader4) {
        this.tableHeaders[3] = tableHeader4;
    }

    public void setTableHeader5(String tableHeader5) {
        this.tableHeaders[4] = tableHeader5;
    }

    public void setEventBridge(EventManagerSpi bridge) {
        this.eventBridge = bridge;
    }

    private void notifyAvailableValueChanged(final int id, boolean isAvailable) {
        notifySystemValueChanged(id,
                isAvailable ? EVENT_ACCESS_POINT_AVAILABLE : EVENT_ACCESS_POINT_UNAVAILABLE);
    }

    private void notifyConnectedValueChanged(final int id, boolean isConnected) {
        notifySystemValueChanged(id,
                isConnected ? EVENT_ACCESS_POINT_CONNECTED : EVENT_ACCESS_POINT_DISCONNECTED);
    }

    /**
     * Each notification gets its own new thread, so the caller, usually the event thread, does not
     * wait for the bridge. Two notifications sent back to back run on separate threads, so nothing
     * here enforces the order in which they arrive.
     */
    @SuppressWarnings("unchecked")
    private void notifySystemValueChanged(final int id, final int value) {
        if (eventBridge != null) {
            new Thread(new Runnable() {
                public void run() {
                    LOGGER.debug("Send Bridge event. id: " + id + ", " + value);
                    eventBridge.injectAccessPointEvent(id, value);
                }
            }, "Notify Value Change Thread").start();
        }
    }

    /**
     * Joins the keys with dots before the resource lookup; for example ("ACCESS_POINT",
     * "SIM_CARD") looks up "ACCESS_POINT.SIM_CARD".
     */
    static String getUiString(String... keys) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; ++i) {
            if (0 < i) {
                builder.append(".");
            }
            builder.append(keys[i]);
        }
        return ToolkitResources.getString(builder.toString());
    }

    /**
     * Registers close listeners that store access points on both windowClosing and windowClosed,
     * so one close can store twice. It then points storage at propertyDir, forces the server to
     * exist, and writes an initial store when no property files are listed (null or empty) so that
     * there is something to load.
     */
    private void initProperties() {
        if (parent != null) {
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    LOGGER.info("[access point panel] windowClosed event");
                    AccessPointStorage.storeAccessPoints();
                }

                public void windowClosing(WindowEvent e) {
                    LOGGER.info("[access point panel] windowClosing event");
                    AccessPointStorage.storeAccessPoints();
                }
            });
        }
        // The File constructor throws NullPointerException for a null path, so propertyDir must be
        // set first.
        AccessPointStorage.setRootDirectory(new File(propertyDir));
        
        // need to read all files
        AccessPointProxyServer.getInstance();
        
        File[] files = AccessPointStorage.getPropertyFiles();
        if(files == null || files.length == 0) {
            AccessPointStorage.storeAccessPoints();

            files = AccessPointStorage.getPropertyFiles();
        }
        
        // Subscriber 0 matches the selector's initial selection of "0".
        AccessPointStorage.loadAccessPoints(files, 0);          
    }

    /**
     * A cell editor that stops editing when the button state changes
     */
    static class ButtonEditor extends AbstractCellEditor implements TableCellEditor, ItemListener {
        
        /**
         * The radio button being edited, taken from the cell value when editing starts.
         */
        private AbstractButton button;
        private JTable table;

        public ButtonEditor() {
        }
    
        /**
         * The cell value is the JRadioButton built by getValueAt for column 4. It is returned as
         * the editor component itself, and this editor listens to it for state changes.
         */
        public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int col) {
            
            this.button = (AbstractButton) value;
            this.table = table;
            button.addItemListener(this);
            return (Component)value;
        }

        /**
         * Detaches the listener so a finished button no longer ends edits. Returns the button,
         * which JTable passes to setValueAt, where column 4 makes that row the default.
         */
        public Object getCellEditorValue() {
            button.removeItemListener(this);
            return button;
        }

        /**
         * Any state change stops editing at once; JTable then calls getCellEditorValue and
         * setValueAt, so a single click sets the default. The repaint redraws the other rows'
         * buttons with their new state.
         */
        public void itemStateChanged(ItemEvent e) {
            super.fireEditingStopped();
            table.repaint();
        }
    }    
    
    static class ButtonTableCellRenderer implements TableCellRenderer {

        /**
         * Returns the cell value itself, a fresh JRadioButton from getValueAt that is selected
         * when the row is the default point.
         */
        public Component getTableCellRendererComponent(
                JTable table, 
                Object value, 
                boolean isSelected, 
                boolean hasFocus, 
                int row, 
                int column) {
            
            return (Component) value;
        }
    }

    /**
     * An inner class, so it can read tableHeaders and call the panel's notify methods. Its columns
     * are 0 id, 1 name, 2 available, 3 connected and 4 default.
     */
    class AccessPointsTableModel extends AbstractTableModel {
        /**
         * Bean property names looked up through Introspector, so the proxy class needs matching
         * boolean setters for them to take effect.
         */
        private static final String AVAILABLE_PROPERTY = "available";
        private static final String CONNECTED_PROPERTY = "connected";

        private final AccessPointProxyServer accessPointProxyServer;

        public AccessPointsTableModel(final JTable table, AccessPointProxyServer accessPointProxyServer) {
            this.accessPointProxyServer = accessPointProxyServer;
            // Converts the server's "AccessPointProxy" events into table model events.
            accessPointProxyServer.addPropertyChangeListener("AccessPointProxy",
                    new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // A single changed row is reported directly on the caller's thread, unlike the
                    // other cases, which are posted to the event thread.
                    if (evt instanceof IndexedEmbeddedPropertyChangeEvent) {
                        IndexedEmbeddedPropertyChangeEvent event =
                            (IndexedEmbeddedPropertyChangeEvent)evt;
                        final int rowIndex = event.getIndex();
                        fireTableRowsUpdated(rowIndex, rowIndex);
                    } else if (evt instanceof TablePropertyChangeEvent) {
                        TablePropertyChangeEvent event = (TablePropertyChangeEvent)evt;
                        final int index = event.getRowIndex();
                        
                        // The new row is inserted and then scrolled into view; both steps are
                        // queued so they run on the event thread.
                        if (event.getType() == TablePropertyChangeEvent.ROW_ADD) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    fireTableRowsInserted(index, index);
                                    table.scrollRectToVisible(
                                            table.getCellRect(index, 0, true));
                                }
                            });
                        } else if (event.getType() == TablePropertyChangeEvent.ROW_REMOVE) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // A deleted row is reported at the removed index.
                                    fireTableRowsDeleted(index, index);
                                }
                            });
                        } else if (event.getType() == TablePropertyChangeEvent.ALL_ROWS_UPDATE) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    fireTableDataChanged();
                                }                               
                            });
                        }   
                    } else {
                        // PENDING: construct appropriate event for GUI handlers
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                fireTableDataChanged();
                            }
                        });
                    }
                }
            });
        }

        /**
         * @inheritDoc
         */
        public int getColumnCount() {
            // Fixed at five, matching the length of tableHeaders.
            return 5;
        }

        /**
         * @inheritDoc
         */
        public int getRowCount() {
            // Read live from the server's array, so the count changes as soon as the server
            // changes, before the queued insert or delete event runs.
            return accessPointProxyServer.getAccessPointProxy().length;
        }

        /**
         * @inheritDoc
         */
        public String getColumnName(int column) {
            return tableHeaders[column];
        }

        /**
         * @inheritDoc
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Columns 0 and 1 are read-only. Column 2 is editable when the GUI proxy allows it,
            // column 3 only when the point is also available, and column 4 always.
            AccessPointProxy accessPointProxy =
                accessPointProxyServer.getAccessPointProxyByIndex(rowIndex);
            if (columnIndex == 2) {
                return isAvailabilityWritable(accessPointProxy);
            }
            if (columnIndex == 3) {
                return isConnectedWritable(accessPointProxy);
            }
            if (columnIndex == 4) {
                return true;
            }
            return false;
        }

        /**
         * @inheritDoc
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 2 && aValue instanceof Boolean) {
                AccessPointProxy proxy =
                    accessPointProxyServer.getAccessPointProxyByIndex(rowIndex);
                int id = proxy.getAccessPointInfo().getId();
                Boolean value = (Boolean)aValue;
                try {
                    trySetBoolProperty(AVAILABLE_PROPERTY, proxy, value);
                    // The event is sent only if the property write did not throw.
                    notifyAvailableValueChanged(id, value);
                } catch (Exception e) {
                    // PENDING: log error
                }
                
                AccessPoint accessPointInfo = proxy.getAccessPointInfo();
                // Making a point unavailable also disconnects it. For example, an available,
                // connected point switched to unavailable gets connected set to false, and codes
                // 51 and then 53 are sent.
                if (!accessPointInfo.isAvailable()) {
                    if (accessPointInfo.isConnected()) {
                        try {
                            trySetBoolProperty(CONNECTED_PROPERTY, proxy, false);
                            notifyConnectedValueChanged(id, false);
                        } catch (Exception e) {
                            // PENDING: log error
                        }
                    }
                }
            } else if (columnIndex == 3 && aValue instanceof Boolean) {
                try {
                    AccessPointProxy proxy =
                        accessPointProxyServer.getAccessPointProxyByIndex(rowIndex);
                    int id = proxy.getAccessPointInfo().getId();
                    Boolean availabilityValue = (Boolean)aValue;
                    trySetBoolProperty(CONNECTED_PROPERTY, proxy, availabilityValue);
                    // Despite the variable's name, this value is the new connected state.
                    notifyConnectedValueChanged(id, availabilityValue);
                } catch (Exception e) {
                    // PENDING: log error
                }
            } else if (columnIndex == 4 && aValue instanceof JRadioButton) {
                // Reached when the button editor returns its radio button; the row's id becomes
                // the default whatever the button's selected state.
                AccessPointProxy proxy =
                    accessPointProxyServer.getAccessPointProxyByIndex(rowIndex);
                
                int id = proxy.getAccessPointInfo().getId();
                
                accessPointProxyServer.setDefaultAccessPoint(id);
            }
        }

        private boolean isAvailabilityWritable(AccessPointProxy accessPointProxy) {
            if (accessPointProxy instanceof AccessPointGuiProxy) {
                return ((AccessPointGuiProxy)accessPointProxy).isAvailableWritable();
            } else {
                return false;
            }
        }

        private boolean isConnectedWritable(AccessPointProxy accessPointProxy) {
            if (accessPointProxy instanceof AccessPointGuiProxy) {
                // Connection can be edited only while the point is available, which matches the
                // rule that unavailability forces a disconnect.
                return accessPointProxy.getAccessPointInfo().isAvailable() &&
                    ((AccessPointGuiProxy)accessPointProxy).isConnectedWritable();
            } else {
                return false;
            }
        }

        // Sets the named boolean bean property through its write method
        private void trySetBoolProperty(String propertyName, AccessPointProxy proxy,
                boolean value) throws Exception {
            // Scans the bean properties of the proxy's runtime class and invokes the write method
            // of each one with that name. If no property matches, nothing is written and nothing
            // is thrown.
            BeanInfo beanInfo = Introspector.getBeanInfo(proxy.getClass());
            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            for (PropertyDescriptor property : propertyDescriptors) {
                if (propertyName.equals(property.getName())) {
                    property.getWriteMethod().invoke(proxy, value);
                }
            }
        }
        
        /**
         * @inheritDoc
         */
        public Class<?> getColumnClass(int columnIndex) {
            // Boolean makes JTable use its check box renderer and editor for columns 2 and 3;
            // column 4 uses the renderer and editor set in start.
            if (columnIndex == 2 || columnIndex == 3) {
                return Boolean.class;
            } else if (columnIndex == 4) {
                return JRadioButton.class;
            }
            return super.getColumnClass(columnIndex);
        }

        /**
         * @inheritDoc
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 4 builds a new JRadioButton on every call, selected when the point is the
            // default; that button object is what the editor and renderer show.
            AccessPointProxy proxy =
                accessPointProxyServer.getAccessPointProxyByIndex(rowIndex);
            switch (columnIndex) {
                case 0:
                    return proxy.getAccessPointInfo().getId();

                case 1:
                    return proxy.getAccessPointInfo().getName();

                case 2:
                    return proxy.getAccessPointInfo().isAvailable();

                case 3:
                    return proxy.getAccessPointInfo().isConnected();
                    
                case 4:
                    
                    return new JRadioButton("", proxy.getAccessPointInfo().isDefault());

                default:
                    // With assertions disabled, an unknown column falls through and returns null.
                    assert false;
            }
            return null;
        }
    }
}
