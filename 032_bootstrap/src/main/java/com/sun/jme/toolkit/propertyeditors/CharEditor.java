package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;

public class CharEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // Only the first character counts, untrimmed. Empty text throws.
        setValue(text.charAt(0));
    }
}
