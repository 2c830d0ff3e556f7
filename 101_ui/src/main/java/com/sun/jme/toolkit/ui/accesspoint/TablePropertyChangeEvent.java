/*
 * Carries a table-row change as a property change event: a type code (ROW_ADD, ROW_REMOVE or
 * ALL_ROWS_UPDATE) plus the affected row index, both read back through getters.
 */
package com.sun.jme.toolkit.ui.accesspoint;

import java.beans.PropertyChangeEvent;

/**
 * Property change event that describes a change of table rows.
 */

class TablePropertyChangeEvent extends PropertyChangeEvent {

    public static final int ROW_ADD = 1;
    public static final int ROW_REMOVE = 2;
    public static final int ALL_ROWS_UPDATE = 3;

    int type;
    int rowIndex;

    public TablePropertyChangeEvent(Object source,
                                    String propName,
                                    int type,
                                    int rowIndex) {

        // Old and new values are passed as null, so listeners learn what changed only from type
        // and rowIndex.
        super(source, propName, null, null);
        this.type = type;
        this.rowIndex = rowIndex;
    }

    public int getType() {
        return type;
    }

    public int getRowIndex() {
        return rowIndex;
    }

}
