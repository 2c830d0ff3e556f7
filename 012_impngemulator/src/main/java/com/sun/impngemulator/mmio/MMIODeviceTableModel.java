/*
 * Presents a device's memory blocks as a two-column Swing table, one row per block in list order,
 * showing each block's name and the text of its type. Rows are read from the device's live list on
 * each call. The header texts are looked up once, when the class loads.
 */
package com.sun.impngemulator.mmio;

import com.sun.kvem.util.ToolkitResources;

import javax.swing.table.AbstractTableModel;

public class MMIODeviceTableModel extends AbstractTableModel {
    public final static int COL_COUNT = 2;
    public final static int COL_NAME = 0;
    public final static int COL_TYPE = 1;

    public static final String[] COL_NAMES = {
            ToolkitResources.getString("IMP-NG.TAB_MMIO.MEMORY_BLOCKS.HEADER.BLOCK_NAME"),
            ToolkitResources.getString("IMP-NG.TAB_MMIO.MEMORY_BLOCKS.HEADER.TYPE"),
    };

    private MMIODevice mmioDevice;

    public MMIODeviceTableModel(MMIODevice mmioDevice) {
        this.mmioDevice = mmioDevice;
    }

    public MMIODevice getDevice() {
        return mmioDevice;
    }

    @Override
    public int getRowCount() {
        return mmioDevice.getRawMemoryBlocks().size();
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case COL_NAME: return mmioDevice.getRawMemoryBlocks().get(rowIndex).getName();
            case COL_TYPE: return mmioDevice.getRawMemoryBlocks().get(rowIndex).getType().toString();
            // Column indexes past 1 yield null here, while getColumnName would throw for them.
            default: return null;
        }
    }

    @Override
    public String getColumnName(int column) {
        return COL_NAMES[column];
    }
}
