package com.sun.jme.toolkit.propertyeditors;

import java.awt.Image;

import javax.swing.ImageIcon;

public class IconEditor extends ImageEditor {

    public IconEditor(ClassLoader classLoader) {
        super(classLoader);
    }

    public void setAsText(String text) {
        // Wraps the Image that the superclass loaded and replaces the value with the icon.
        super.setAsText(text);
        setValue(new ImageIcon((Image) getValue()));
    }
}
