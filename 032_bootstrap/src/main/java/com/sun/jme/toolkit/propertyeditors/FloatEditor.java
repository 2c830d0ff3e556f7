package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;

public class FloatEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // Rounded to float precision. Too large a magnitude becomes Infinity.
        setValue(Float.valueOf(text.trim()));
    }
}
