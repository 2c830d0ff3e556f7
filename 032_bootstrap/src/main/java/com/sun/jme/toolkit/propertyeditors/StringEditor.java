package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;

public class StringEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // Unlike the other editors, the text is not trimmed.
        setValue(text);
    }
}
