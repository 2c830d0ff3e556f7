package com.sun.jme.toolkit.propertyeditors;

import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 * The text is "x,y,width,height".
 */
public class RectangleEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        int[] v = IntArrayEditor.parse(text);
        // Needs four numbers. More are ignored; fewer throw ArrayIndexOutOfBoundsException.
        setValue(new Rectangle(v[0], v[1], v[2], v[3]));
    }
}
