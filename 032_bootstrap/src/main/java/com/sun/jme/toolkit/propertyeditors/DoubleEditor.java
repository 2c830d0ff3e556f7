package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;

public class DoubleEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // Also accepts NaN, Infinity, and a trailing d or f.
        setValue(Double.valueOf(text.trim()));
    }
}
