package com.sun.jme.toolkit.propertyeditors;

import java.awt.Dimension;
import java.beans.PropertyEditorSupport;

/**
 * The text is "width,height".
 */
public class DimensionEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // Numbers after the second are ignored; fewer than two throw.
        int[] v = IntArrayEditor.parse(text);
        setValue(new Dimension(v[0], v[1]));
    }
}
