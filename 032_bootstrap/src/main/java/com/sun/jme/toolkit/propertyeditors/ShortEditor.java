package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;

public class ShortEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // The range is -32768 to 32767; other text throws NumberFormatException.
        setValue(Short.valueOf(text.trim()));
    }
}
