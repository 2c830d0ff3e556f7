/*
 * Shows the configured GPIO ports and pins as two read-only, sortable tables, and keeps their
 * value columns current as changes are reported. After addPinsPorts supplies the PinsPorts holder,
 * start() copies each port and pin into a row array, wraps each array in a GPIOTableModel and
 * stacks the two tables vertically. Each model registers itself with GpioBridge.INSTANCE when it
 * is built. Its change callbacks are queued onto the Swing event thread, where the row with the
 * matching ID gets its value cell replaced. One shared renderer draws every cell as a label, a
 * checkbox or an on/off icon, chosen by the type of the cell value.
 */
package com.sun.impngemulator;

import com.sun.kvem.ConfigDependentTab;
import com.sun.kvem.util.ToolkitResources;

import java.awt.AWTKeyStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class displays configuration of GPIO (ports/pins), its output and input property and real time
 * change of value.
 */
public class TabGPIO extends JPanel implements ConfigDependentTab{

    /**
     * Holder of all configured GPIO ports/pins
     */
    private PinsPorts pinsPorts;

    /**
     * The argument is a resource key, not display text; the localized string becomes the component
     * name.
     */
    public void setTitle(String s) {
        setName(ToolkitResources.getString(s));
    }

    /**
     * Must be called before start(), which reads the ports and pins from this holder; with no
     * holder set, start() throws NullPointerException at getPorts().
     */
    public void addPinsPorts(PinsPorts pinsPorts){
        this.pinsPorts = pinsPorts;
    }

    PinsPorts getPinsPorts(){
        return this.pinsPorts;
    }

    public void start() {
        this.setLayout(new GridBagLayout());

        JPanel portsPanel = new JPanel(new GridBagLayout());
        // Row 0 of each section panel holds the title label; row 1 holds the scrollable table and
        // takes all extra space.
        portsPanel.add(new JLabel(ToolkitResources.getString("IMP-NG.TAB_GPIO.PORTS.TITLE")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
        String[] namesPorts = new String[]{ToolkitResources.getString("IMP-NG.TAB_GPIO.PORTS.HEADER.ID"),
                                           ToolkitResources.getString("IMP-NG.TAB_GPIO.PORTS.HEADER.NAME"),
                                           ToolkitResources.getString("IMP-NG.TAB_GPIO.PORTS.HEADER.OUTPUT_MODE"),
                                           ToolkitResources.getString("IMP-NG.TAB_GPIO.PORTS.HEADER.MAXIMAL_VALUE"),
                                           ToolkitResources.getString("IMP-NG.TAB_GPIO.PORTS.HEADER.VALUE")};
        // The row data is a snapshot taken here; later changes reach the table only through the
        // model's listener callbacks.
        Port[] portsList = this.pinsPorts.getPorts();
        Object[][] dataPorts = new Object[portsList.length][namesPorts.length];
        for(int i = 0; i < portsList.length; i++){
            Port port = portsList[i];
            // Column order must match the header array: ID, name, output mode, maximal value,
            // value. The listener relies on the ID being an Integer in column 0 and writes new
            // values into column 4.
            dataPorts[i][0] = Integer.valueOf(port.getId());
            dataPorts[i][1] = port.getName();
            dataPorts[i][2] = port.getOutputMode();
            dataPorts[i][3] = Integer.valueOf(port.getMaxValue());
            dataPorts[i][4] = Integer.valueOf(port.getValue());
        }
        // false selects port mode, so the model registers as a port-change listener and leaves
        // column 4 as a plain Integer.
        GPIOTableModel g = new GPIOTableModel(dataPorts, namesPorts, false);
        // One renderer instance serves both tables; it keeps no per-table state, only the static
        // components it reuses.
        final GPIOTableCellRenderer renderer = new GPIOTableCellRenderer();
        // Overriding getCellRenderer bypasses JTable's per-class renderer lookup, so every column,
        // including the Boolean output-mode column, is drawn by the shared renderer.
        JTable tablePorts = new JTable(g){

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                return renderer;
            }
        };
        prepareTable(tablePorts);
        Enumeration<TableColumn> tEnum = tablePorts.getColumnModel().getColumns();
        // One width per header. The loop indexes this array by column position, so a column
        // without a width here throws ArrayIndexOutOfBoundsException. Because prepareTable turns
        // auto-resize off, these widths are kept as set.
        int[] portsPrefferedColumnSize = new int[]{40, 238, 50, 85, 70};
        for (int i=0;tEnum.hasMoreElements();i++){
            tEnum.nextElement().setPreferredWidth(portsPrefferedColumnSize[i]);
        }
        portsPanel.add(new JScrollPane(tablePorts),new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Ports go in grid row 0 and pins in row 1; both have weight 1.0, so they split extra
        // vertical space equally.
        this.add(portsPanel,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

        String[] namesPins = new String[]{ToolkitResources.getString("IMP-NG.TAB_GPIO.PINS.HEADER.ID"),
                                          ToolkitResources.getString("IMP-NG.TAB_GPIO.PINS.HEADER.NAME"),
                                          ToolkitResources.getString("IMP-NG.TAB_GPIO.PINS.HEADER.OUTPUT_MODE"),
                                          ToolkitResources.getString("IMP-NG.TAB_GPIO.PINS.HEADER.VALUE")};

        JPanel pinsPanel = new JPanel(new GridBagLayout());
        pinsPanel.add(new JLabel(ToolkitResources.getString("IMP-NG.TAB_GPIO.PINS.TITLE")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
        Pin[] pinsList = this.pinsPorts.getPins();
        Object[][] dataPins = new Object[pinsList.length][namesPins.length];
        for(int i = 0; i < pinsList.length; i++){
            Pin pin = pinsList[i];
            dataPins[i][0] = Integer.valueOf(pin.getId());
            dataPins[i][1] = pin.getName();
            dataPins[i][2] = pin.getOutputMode();
            // Pin values are stored as Boolean. The model wraps column 3 in a BooleanIcon only
            // when it is read, so pinValueChanged also stores a Boolean.
            dataPins[i][3] = Boolean.valueOf(pin.getValue());
        }
        // true selects pin mode: the model listens for pin changes and reports column 3 as
        // BooleanIcon.
        GPIOTableModel pins = new GPIOTableModel(dataPins, namesPins, true);
        JTable tablePins = new JTable(pins){

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                return renderer;
            }
        };
        prepareTable(tablePins);
        Enumeration<TableColumn> eEnum = tablePins.getColumnModel().getColumns();
        // Same one-width-per-column rule as the ports table, with four entries for the four pin
        // headers.
        int[] pinsPrefferedColumnSize = new int[]{40, 328, 55, 60};
        for (int i=0;eEnum.hasMoreElements();i++){
            eEnum.nextElement().setPreferredWidth(pinsPrefferedColumnSize[i]);
        }
        pinsPanel.add(new JScrollPane(tablePins),new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The bottom inset of 5, unlike the ports panel's 0, leaves a margin below the last table.
        this.add(pinsPanel,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Common tables parameters
     * @param table table to be parametrized
     */
    private void prepareTable(JTable table) {
        table.setAutoCreateColumnsFromModel(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setColumnSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(false);
        table.setRowHeight(table.getRowHeight()+1);
        table.setShowVerticalLines(true);
        // With the grid hidden, a one-pixel horizontal gap plus vertical lines separate columns,
        // while the renderer's borders separate rows.
        table.setIntercellSpacing(new Dimension(1, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The auto-created sorter compares through getColumnClass and getValueAt, so the pins'
        // value column is ordered by BooleanIcon.compareTo. Toggling column 0 once starts both
        // tables in ascending ID order.
        table.setAutoCreateRowSorter(true);
        table.getRowSorter().toggleSortOrder(0);
        // Index 0 is the forward and 1 the backward focus traversal key set, and modifier 1 is
        // Shift. Tab and Shift+Tab therefore move focus out of the table instead of between cells.
        table.setFocusTraversalKeys(0, new HashSet<AWTKeyStroke>(Arrays.asList(new KeyStroke[]{KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)})));
        table.setFocusTraversalKeys(1, new HashSet<AWTKeyStroke>(Arrays.asList(new KeyStroke[]{KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 1)})));
    }

    public boolean isEmptyConfiguration() {
        // True when no holder has been set, or when it has neither ports nor pins; a holder with
        // only pins, for example, counts as non-empty.
        return !(pinsPorts != null && (pinsPorts.getPorts().length > 0 || pinsPorts.getPins().length > 0));
    }

    /**
     * Icon representing boolean value
     */
    private static class BooleanIcon implements Comparable<BooleanIcon> {

        /**
         * Both icons load from the classpath root when the class initializes and are shared by
         * every instance.
         */
        private static final Icon ICON_TRUE = new ImageIcon(BooleanIcon.class.getResource("/green.png"));
        private static final Icon ICON_FALSE = new ImageIcon(BooleanIcon.class.getResource("/red.png"));

        private boolean value;

        public BooleanIcon(boolean value) {
            this.value = value;
        }

        /**
         * Orders false before true, which the row sorter uses for the pins' value column.
         */
        public int compareTo(BooleanIcon o) {
            return Boolean.valueOf(value).compareTo(o.value);
        }

        public Icon getIcon() {
            return value?ICON_TRUE:ICON_FALSE;
        }

        public boolean getValue() {
            return value;
        }
    }

    /**
     * Renderer of table cell. Table view depends on type of object in
     * cell. Available values: String, Integer, boolean (as checkbox), boolean (as icon).
     */
    private static class GPIOTableCellRenderer implements TableCellRenderer {

        /**
         * Background for unselected cells; selected cells take the table's selection background
         * instead.
         */
        private static final Color CELL_NORMAL_BACKGROUND = new Color(230, 230, 230);

        /**
         * These components are created once and reconfigured on every render call for every cell
         * of both tables. A property set for one cell stays until a later call overrides it.
         */
        private static final JLabel cellValueComponent = new JLabel();
        private static final JCheckBox cellCheckValueComponent = new JCheckBox();
        private static final JPanel booleanIconPanel = new JPanel(new CardLayout());

        static{
            cellValueComponent.setOpaque(true);
            cellValueComponent.setBackground(null);
            cellValueComponent.setIcon(null);
            cellValueComponent.setVerticalAlignment(SwingConstants.TOP);
            cellCheckValueComponent.setHorizontalAlignment(SwingConstants.CENTER);
            cellCheckValueComponent.setOpaque(false);
            // Disabled so the checkbox only reflects the value; the models also make every cell
            // non-editable.
            cellCheckValueComponent.setEnabled(false);
            booleanIconPanel.setOpaque(false);
            // Cards are keyed by "true" and "false", the strings Boolean.toString produces, so the
            // render method picks a card straight from the icon's value.
            booleanIconPanel.add(new JLabel(ToolkitResources.getString("IMP-NG.TAB_GPIO.ON"), (new BooleanIcon(true)).getIcon(), SwingConstants.LEFT), Boolean.TRUE.toString());
            booleanIconPanel.add(new JLabel(ToolkitResources.getString("IMP-NG.TAB_GPIO.OFF"), (new BooleanIcon(false)).getIcon(), SwingConstants.LEFT), Boolean.FALSE.toString());
        }

        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
            Color selectedBackgroundColor = table.getSelectionBackground();
            Color foregroundColor = table.getForeground();
            Color backgroundColor = CELL_NORMAL_BACKGROUND;
            if (isSelected) backgroundColor=selectedBackgroundColor;
            MatteBorder cellBorder;
            // Rows above the last get a bottom line in their own background colour, which hides
            // it, while the last row gets a grid-coloured line that closes the table. For example,
            // with 3 rows only row 2 shows the bottom line.
            if (row<table.getRowCount()-1) cellBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, backgroundColor);
            else cellBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, table.getGridColor());
            // Puts a grid-coloured line on top of every cell and background-coloured left and
            // right edges, then adds the bottom line chosen above.
            CompoundBorder border = BorderFactory.createCompoundBorder(
                                         BorderFactory.createCompoundBorder(
                                                      BorderFactory.createMatteBorder(1, 0, 0, 0, table.getGridColor()),
                                                      BorderFactory.createMatteBorder(0, 1, 0, 1, backgroundColor)), cellBorder);
            JLabel valueL = cellValueComponent;
            JComponent c;
            // Boolean values, such as the output-mode column, appear as a centred, disabled
            // checkbox inside a fresh single-cell panel that carries the border and background.
            if (value instanceof Boolean){
                cellCheckValueComponent.setSelected((Boolean)value);
                c = new JPanel(new GridLayout(1, 1)){
                    {
                        add(cellCheckValueComponent);
                    }
                };
            }else if (value instanceof BooleanIcon){
                // BooleanIcon values, from the pins' value column, show the ON or OFF card with
                // its icon, centred in a fresh panel.
                CardLayout cLayout = (CardLayout)booleanIconPanel.getLayout();
                cLayout.show(booleanIconPanel, Boolean.toString(((BooleanIcon)value).getValue()));
                c = new JPanel(new GridBagLayout()){
                    {
                        add(booleanIconPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    }
                };
            }else{
                // The remaining values are shown as text: Integers right-aligned, everything else
                // left-aligned.
                valueL.setHorizontalAlignment(value instanceof Integer ? SwingConstants.RIGHT : (value instanceof BooleanIcon ? SwingConstants.CENTER : SwingConstants.LEFT));
                valueL.setIcon(null);
                valueL.setText(value.toString());
                c = valueL;
            }
            c.setBorder(border);
            c.setBackground(backgroundColor);
            c.setForeground(foregroundColor);
            // A cell gets a black frame when the table owns focus and the cell either has focus or
            // is the only selected cell; this frame replaces the border set above.
            if (table.isFocusOwner() &&
                 (hasFocus ||
                  (table.getSelectedRowCount() == 1 && table.getSelectedRow() == row &&
                   table.getSelectedColumnCount() == 1 && table.getSelectedColumn() == column))){
                c.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
            }
            return c;
        }
    }

    /**
     * Model of table representing either pin or port values
     */
    class GPIOTableModel extends DefaultTableModel implements PinChangeValueListener, PortChangeValueListener {

        /**
         * Fixes the column layout. True means ID, name, output mode and value, with a Boolean
         * value in column 3; false means the five port columns, with an Integer value in column 4.
         */
        private boolean isPins;

        /**
         * Registering in the constructor means every model built by start() receives change
         * callbacks from then on.
         */
        GPIOTableModel(Object[][] data, Object[] names, boolean isPins){
            super(data, names);
            this.isPins = isPins;
            if (isPins){
                GpioBridge.INSTANCE.addPinChangeListener(this);
            }else{
                GpioBridge.INSTANCE.addPortChangeListener(this);
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // The pin check comes first because column 3 means different things in the two modes,
            // while column 2 is the Boolean output mode in both.
            if (isPins && columnIndex == 3){
                return BooleanIcon.class;
            }else if (columnIndex == 2){
                return Boolean.class;
            }else{
                return super.getColumnClass(columnIndex);
            }
        }

        @Override
        public Object getValueAt(int r, int c) {
            Object result = super.getValueAt(r, c);
            // The stored Boolean is wrapped on every read, so each call creates a new BooleanIcon.
            if (isPins && c == 3){
                result = new BooleanIcon((Boolean)result);
            }
            return result;
        }

        /**
         * The update is queued with invokeLater so the model, and the tables listening to it,
         * change only on the event thread.
         */
        public void portValueChanged(final int id, final int value) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // The scan walks model rows, not view rows, so sorting does not change which
                    // row is found. It stops at the first row with the ID, and an unknown ID
                    // changes nothing. For example, id 7 in model row 2 sets cell (2, 4), and
                    // DefaultTableModel's setValueAt fires an update that repaints the table.
                    for(int row=0; row<getRowCount();row++){
                        if (((Integer)getValueAt(row, 0)).intValue() == id){
                            setValueAt(Integer.valueOf(value), row, 4);
                            break;
                        }
                    }
                }
            });
        }

        public void pinValueChanged(final int id, final boolean value) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // Same scan as for ports, but it writes the Boolean into column 3, which
                    // getValueAt then presents as a BooleanIcon.
                    for(int row=0; row<getRowCount();row++){
                        if (((Integer)getValueAt(row, 0)).intValue() == id){
                            setValueAt(Boolean.valueOf(value), row, 3);
                            break;
                        }
                    }
                }
            });
        }
    }
}
