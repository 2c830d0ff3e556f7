package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;

public class LongEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // Decimal only, with no trailing L. Text outside the long range throws.
        setValue(Long.valueOf(text.trim()));
    }
}
