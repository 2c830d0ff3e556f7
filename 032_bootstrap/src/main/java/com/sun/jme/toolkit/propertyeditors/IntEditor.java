package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;

public class IntEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // Decimal only. Text outside the int range throws NumberFormatException.
        setValue(Integer.valueOf(text.trim()));
    }
}
