package com.sun.jme.toolkit.propertyeditors;

import java.awt.Point;
import java.beans.PropertyEditorSupport;

/**
 * The text is "x,y".
 */
public class PointEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        int[] v = IntArrayEditor.parse(text);
        // Numbers after the second are ignored; fewer than two throw.
        setValue(new Point(v[0], v[1]));
    }
}
