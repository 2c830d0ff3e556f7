package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;

public class BoolEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // Only "true", in any case, gives true. Any other text gives false.
        setValue(Boolean.valueOf(text.trim()));
    }
}
