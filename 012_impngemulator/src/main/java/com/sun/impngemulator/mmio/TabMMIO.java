package com.sun.impngemulator.mmio;

import com.oracle.jme.toolkit.deviceaccess.mmio.MMIOHandler;
import com.sun.impngemulator.HexViewPanel;
import com.sun.kvem.ConfigDependentTab;
import com.sun.kvem.util.ToolkitResources;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * The tab panel with registers and memory blocks of MMIO devices.
 * 
 *
 */
public class TabMMIO extends JPanel implements ConfigDependentTab {

    /**
     * The logger
     */
    private static final Logger LOGGER = Logger.getLogger(TabMMIO.class);

    private static final String NUMBER_VIEW = "NUMBER_VIEW"; //used by CardLayout
    private static final String HEX_VIEW = "HEX_VIEW"; //used by CardLayout
    
    /**
     * The main MMIO manager.
     */
    private MMIOManager mmioManager;
    
    /**
     * MMIO handler of MMIO manager.
     */
    private MMIOHandler mmioHandler;
    
    /**
     * Combobox with MMIO devices that user can select.
     */
    private JComboBox devicesBox;
    
    /**
     * Label with name of byte ordering of selected MMIO device.
     */
    private JLabel byteOrderingLabel;
    
    /**
     * Table with registers blocks of selected MMIO device.
     */
    private JTable memoryBlocksTable;
    
    /**
     * Panel that displays the value of selected register or memory block.
     */
    private JPanel valuePanel;
    
    /**
     * Text area to display the value of selected register.
     */
    private JTextArea numberViewPanel;
    
    /**
     * Panel to display the value of selected memory block.
     */
    private HexViewPanel hexViewPanel;
	
	/**
     * Set the title in the localized form
     * 
     * @param title the unlocalized title
     */
    public void setTitle(final String title) {
        setName(ToolkitResources.getString(title));
    }
    
    /**
     * Sets main MMIO manager.
     * 
     * <p>After calling this method tab panel can initiate GUI.</p>
     * 
     * @param mmioManager
     */
    public void setMmioManager(MMIOManager mmioManager) {
    	// This must be called before start(), because building the UI and listeners reads both
    	// mmioManager and mmioHandler.
    	this.mmioManager = mmioManager;
    	this.mmioHandler = mmioManager.getMMIOHandler();
    }
    
    /**
     * Starts creating GUI components and setting listeners.
     */
	public void start() {
        // Listeners are attached only after the components exist; setListeners dereferences
        // devicesBox and memoryBlocksTable.
        createUI();
        setListeners();
	}
    
    /**
     * Creates tab panel's GUI.
     */
    private void createUI() {
        setLayout(new BorderLayout(0, 0));
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        add(getMainPanel(), BorderLayout.CENTER);
    }
    
    /**
     * Creates panel that contains GUI components of MMIO devices tab.
     * 
     * <p>That panel can be used as main panel of MMIO devices tab or
     * inside the component's hierarchy of this tab.</p>
     * 
     * @return panel with combobox and MMIO devices' register and memory blocks table
     */
    private JPanel getMainPanel() {
    	
    	//prepare data for devices box
    	MMIODeviceItem[] deviceItems = new MMIODeviceItem[mmioManager.getMMIODevices().size()];
    	for (int i = 0; i < deviceItems.length; i++) {
    		MMIODeviceTableModel tableModel = new MMIODeviceTableModel(mmioManager.getMMIODevices().get(i));
    		deviceItems[i] = new MMIODeviceItem(tableModel);
    	}
    	
    	//create combobox
    	devicesBox = new JComboBox(deviceItems);
    	
    	//create byte ordering label and show byte ordering for first MMIO device in box
    	byteOrderingLabel = new JLabel();
    	// With no devices the combo box stays empty, the label stays blank and the table keeps its
    	// default empty model.
    	if (deviceItems.length > 0) {
    		String byteOrdering = deviceItems[0].getTableModel().getDevice()
    				.getByteOrdering().toString();
    		if (byteOrdering != null) {
    			byteOrderingLabel.setText(byteOrdering);
    		}
    	}
    	
    	//init table cell renderer
    	final MMIOTableCellRenderer tableCellRenderer = new MMIOTableCellRenderer();
    	
    	//create table with list of memory blocks
    	memoryBlocksTable = new JTable() {
			// One shared renderer instance is returned for every cell, whatever the column class
			// is.
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				return tableCellRenderer;
			}
    	};

    	//set MMIO device's table model for registers and memory blocks
    	if (deviceItems.length > 0) {
    		// This model is set before prepareTable so that its column count decides whether the
    		// initial sort is toggled.
    		memoryBlocksTable.setModel(deviceItems[0].getTableModel());
    	}
    	//set table's properties
    	prepareTable(memoryBlocksTable);
    	
    	//make panel to display the value of selected register or memory block
        valuePanel = new JPanel(new CardLayout());
        numberViewPanel = new JTextArea();
        numberViewPanel.setEditable(false);
        hexViewPanel = new HexViewPanel();
        valuePanel.add(numberViewPanel, NUMBER_VIEW);
        valuePanel.add(hexViewPanel, HEX_VIEW);
        
    	//create panel and components
    	JPanel panel = new JPanel();
    	panel.setLayout(new GridBagLayout());
    	panel.add(new JLabel(ToolkitResources.getString("IMP-NG.TAB_MMIO.DEVICES.LABEL")),
    			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
    					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    	panel.add(devicesBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
    			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
    			new Insets(5, 5, 5, 5), 0, 0));
    	panel.add(new JLabel(ToolkitResources.getString("IMP-NG.TAB_MMIO.BYTE_ORDERING.LABEL")),
    			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
    					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    	panel.add(byteOrderingLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, 
    			GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
    			new Insets(5, 5, 5, 5), 0, 0));
    	
    	//put blocks table and value panel inside split pane
        final JScrollPane scrollPaneMemTable = new JScrollPane(memoryBlocksTable);        
        final JScrollPane scrollPaneValuePanel = new JScrollPane(valuePanel);
        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPaneMemTable, scrollPaneValuePanel);
        // The divider is placed 150 pixels from the top, giving the register table that height
        // initially.
        splitPane.setDividerLocation(150);
    	panel.add(splitPane, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, 
    			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
    			new Insets(5, 5, 5, 5), 0, 0));
    	return panel;
    }
    
    /**
     * Sets listeners to combo box and table.
     */
    private void setListeners() {
    	devicesBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//get selected device and set it's tables data to registers and memory blocks table
				MMIODeviceItem item = (MMIODeviceItem) devicesBox.getSelectedItem();
				// The current selection is read after the model swap, so the row index refers to
				// the new device's table.
				memoryBlocksTable.setModel(item.getTableModel());
				int selectedRow = memoryBlocksTable.getSelectedRow();
				MMIODevice device = item.getTableModel().getDevice();
				byteOrderingLabel.setText(device.getByteOrdering().toString());
				if (selectedRow >= 0) {
					// With auto row sorting the view row can differ from the model row. The model
					// index is what matches the order of getRawMemoryBlocks.
					selectedRow = memoryBlocksTable.convertRowIndexToModel(selectedRow);
					RawMemory rawMemory = device.getRawMemoryBlocks().get(selectedRow);
					updateValuePanel(device, rawMemory);
				} else {
					hexViewPanel.clear();
					numberViewPanel.setText("");
				}
			}
		});
    	
    	memoryBlocksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				//if selection was changed get selected device and raw memory from it
				//and update value panel
				MMIODeviceItem item = (MMIODeviceItem) devicesBox.getSelectedItem();
				if (item == null) {
					return;
				}
				int selectedRow = memoryBlocksTable.getSelectedRow();
				MMIODevice device = item.getTableModel().getDevice();
				if (selectedRow >= 0) {
					selectedRow = memoryBlocksTable.convertRowIndexToModel(selectedRow);
					RawMemory rawMemory = device.getRawMemoryBlocks().get(selectedRow);
					updateValuePanel(device, rawMemory);
				} else {
					hexViewPanel.clear();
				}
			}
		});
    	
    	// The value-change callback may arrive off the event thread. The selection checks run
    	// directly, and only the panel update is posted with invokeLater.
    	mmioManager.setValueChangedListener(new ValueChangedListener() {
			@Override
			public void valueChanged(int deviceId, final String memoryName) {
				//get selected device and check if chaged device is selected
				MMIODeviceItem item = (MMIODeviceItem) devicesBox.getSelectedItem();
				if (item == null) {
					return;
				}
				final MMIODevice device = item.getTableModel().getDevice();
				if (device.getId() != deviceId) {
					return;
				}
				//get selected row from table and compare changed raw memory with selected
				final int selectedRow = memoryBlocksTable.getSelectedRow();
				if (selectedRow >= 0) {
					int index = memoryBlocksTable.convertRowIndexToModel(selectedRow);
					final RawMemory rawMemory = device.getRawMemoryBlocks().get(index);
					// The panel is refreshed only when the changed memory is the one currently
					// selected; other changes are ignored.
					if (rawMemory.getName().equals(memoryName)) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								updateValuePanel(device, rawMemory);
							}
						});
					}
				}
			}
		});
    }
    
    /**
     * Updates value panel for selected raw memory.
     * 
     * @param device selected device
     * @param rawMemory memory to get value
     */
    private void updateValuePanel(MMIODevice device, RawMemory rawMemory) {
    	byte[] data = new byte[0];
		try {
			// The handler is tried first. An IllegalArgumentException from it falls back to the
			// manager's memory pool, which throws the same exception type for unknown ranges.
			try {
				data = mmioHandler.getRawMemory(rawMemory.getAddress(),
						rawMemory.getSize());
			} catch (IllegalArgumentException e) {
				data = mmioManager.getMemoryPool().getData(rawMemory.getAddress(), rawMemory.getSize());
			}
		} catch (Exception e) {
			// If both sources fail, data stays an empty array and the switch below still runs, so
			// display falls to the byte conversion methods with no bytes.
			LOGGER.error("Can't get register or block data from MMIO device.", e);
		}
		//clear hex view panel in any case
		hexViewPanel.clear();
		
		// The card is chosen from the memory type: numeric types show the text area and BLOCK
		// shows the hex view.
		CardLayout cardLayout = (CardLayout) valuePanel.getLayout();
		switch (rawMemory.getType()) {
		case BYTE:
			numberViewPanel.setText(Byte.valueOf(mmioManager.bytesToByte(data, device)).toString());
			cardLayout.show(valuePanel, NUMBER_VIEW);
			numberViewPanel.setEditable(false);
			break;
		case SHORT:
			numberViewPanel.setText(Short.valueOf(mmioManager.bytesToShort(data, device)).toString());
			cardLayout.show(valuePanel, NUMBER_VIEW);
			break;
		case INT:
			numberViewPanel.setText(Integer.valueOf(mmioManager.bytesToInt(data, device)).toString());
			cardLayout.show(valuePanel, NUMBER_VIEW);
			break;
		case LONG:
			numberViewPanel.setText(Long.valueOf(mmioManager.bytesToLong(data, device)).toString());
			cardLayout.show(valuePanel, NUMBER_VIEW);
			break;
		case BLOCK:
			hexViewPanel.update(data);
			cardLayout.show(valuePanel, HEX_VIEW);
			break;
		}
    }
    
    /**
     * Prepares table to show list of memory blocks.
     * 
     * @param table
     */
    private void prepareTable(JTable table) {
    	table.setAutoCreateColumnsFromModel(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Cell selection is enabled but column selection is disabled, so a click still selects a
        // single row.
        table.setCellSelectionEnabled(true);
        table.setColumnSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setShowGrid(false);
        table.setRowHeight(table.getRowHeight() + 1);
        table.setShowVerticalLines(true);
        table.setIntercellSpacing(new Dimension(1, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.setAutoCreateRowSorter(true);
        // This sorts by the first column on start. The check avoids toggling when no model with
        // columns has been set yet.
        if (table.getModel().getColumnCount() > 0) {
        	table.getRowSorter().toggleSortOrder(0);
        }
        // Tab and Shift+Tab are made to move focus out of the table instead of between its cells.
        table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, 
        		new HashSet<AWTKeyStroke>(Arrays.asList(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0))));
        table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, 
        		new HashSet<AWTKeyStroke>(Arrays.asList(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, Event.SHIFT_MASK))));
    }
    
    @Override
	public boolean isEmptyConfiguration() {
    	MMIOConfigReader reader = mmioManager.getConfigReader();
    	// The configuration counts as empty when there is no config reader or it reports zero
    	// devices.
    	if (reader != null && reader.getDeviceCount() > 0) {
    		return false;
    	}
		return true;
	}
    
    /**
     * Item of combo box with MMIO devices.
     */
    private static class MMIODeviceItem {
    	
    	/**
    	 * Name format.
    	 */
    	private String name;
    	
    	/**
    	 * Table model of MMIO device for registers and memory blocks.
    	 */
    	private MMIODeviceTableModel deviceTableModel;
    	
    	/**
    	 * Creates item of combo box with name format {device id} : {device name}.
    	 * 
    	 * @param tableModel the table model of MMIO device
    	 */
    	public MMIODeviceItem(MMIODeviceTableModel tableModel) {
    		this.deviceTableModel = tableModel;
    		// Device id and name fill positions {0} and {1} of the localized format pattern.
    		this.name = MessageFormat.format(ToolkitResources.getString("IMP-NG.TAB_MMIO.DEVICES.FORMAT"), 
    				tableModel.getDevice().getId(), tableModel.getDevice().getName());
    	}
    	
    	/**
    	 * Returns table model of MMIO device
    	 * 
    	 * @return table model of MMIO device
    	 */
    	public MMIODeviceTableModel getTableModel() {
    		return deviceTableModel;
    	}
    	
    	/**
    	 * Returns name of device item.
    	 * 
    	 * @return name of device item
    	 */
    	@Override
		public String toString() {
    		return name;
    	}
    }
    
    /**
     * Cell renderer for table with MMIO registers.
     * 
     * <p>Uses a single shared JLabel component for every cell.</p>
     *
     */
    private static class MMIOTableCellRenderer implements TableCellRenderer {

    	private static final Color CELL_NORMAL_BACKGROUND = new Color(230, 230, 230);
    	/**
    	 * A single static label is shared by every cell and every table, so all visual state is
    	 * reset on each call. The renderer must only be used on the event thread.
    	 */
    	private static final JLabel cellValueComponent = new JLabel();
    	
    	static {
        	cellValueComponent.setOpaque(true);
        	cellValueComponent.setBackground(null);
        	cellValueComponent.setIcon(null);
        	cellValueComponent.setVerticalAlignment(SwingConstants.TOP);
    	}
    	
    	/**
    	 * Inherit from {@link TableCellRenderer} to return component for displaying cells.
    	 * 
    	 * <p>Returned component depends by data and selection of cell.</p>
    	 * 
    	 * @param table table instance to render
    	 * @param value value to assign to cell
    	 * @param isSelected true if cell is selected
    	 * @param hasFocus true if cell has focus
    	 * @param row row number of cell
    	 * @param column column number of cell
     	 */
    	@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
    		Color cellColor = CELL_NORMAL_BACKGROUND;
            final Color selectedRowBG = table.getSelectionBackground();
            // The label's text colour is set to the table's foreground colour, whatever the
            // variable name says.
            final Color unselectedRowBG = table.getForeground();
            if (isSelected) {
                cellColor = selectedRowBG;
            }
            Border border;
            // Every row but the last draws its bottom edge in the cell colour, hiding the line.
            // The last row draws it in the grid colour so the grid closes at the bottom.
            if(row < table.getRowCount() - 1) {
            	border = BorderFactory.createMatteBorder(0, 0, 1, 0, cellColor);
            } else {
            	//for last row we need to draw grid on bottom
            	border = BorderFactory.createMatteBorder(0, 0, 1, 0, table.getGridColor());
            }
            Border finalBorder =
                BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, table.getGridColor()),
                BorderFactory.createMatteBorder(0, 1, 0, 1, cellColor)),
                    border);
            // Integer values are right-aligned like numbers, and everything else is left-aligned.
            cellValueComponent.setHorizontalAlignment(value instanceof Integer? JLabel.RIGHT : JLabel.LEFT);
            cellValueComponent.setIcon(null);
            // A null cell value would throw here, so models must return non-null values.
            cellValueComponent.setText(value.toString());
            cellValueComponent.setBorder(finalBorder);
            cellValueComponent.setBackground(cellColor);
            cellValueComponent.setForeground(unselectedRowBG);
            if (table.isFocusOwner()) {
                // A black outline marks the focused cell, or the only selected cell, while the
                // table owns focus.
                if (hasFocus || table.getSelectedRowCount() == 1 && table.getSelectedRow() == row &&
                    table.getSelectedColumnCount() == 1 && table.getSelectedColumn() == column) {
                	cellValueComponent.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
                }
            }
			return cellValueComponent;
		}
    }
}
