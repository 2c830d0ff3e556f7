package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;

public class ByteEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // The range is -128 to 127; other text throws NumberFormatException.
        setValue(Byte.valueOf(text.trim()));
    }
}
