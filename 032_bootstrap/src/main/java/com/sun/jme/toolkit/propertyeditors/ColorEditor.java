package com.sun.jme.toolkit.propertyeditors;

import java.awt.Color;
import java.beans.PropertyEditorSupport;

/**
 * The text is an RGB number, such as #ff8000 or 0xff8000.
 */
public class ColorEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // Color.decode also takes decimal, or octal after a leading 0.
        setValue(Color.decode(text.trim()));
    }
}
