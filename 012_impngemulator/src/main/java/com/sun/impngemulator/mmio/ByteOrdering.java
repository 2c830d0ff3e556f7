/*
 * Three byte orders whose display text is a localized resource named after each constant.
 */
package com.sun.impngemulator.mmio;

import com.sun.kvem.util.ToolkitResources;

public enum ByteOrdering {
    LITTLE,
    BIG,
    MIXED;

    @Override
    public String toString() {
        return ToolkitResources.getString("IMP-NG.BYTE_ORDERING." + super.toString());
    }
}
