package com.sun.jme.toolkit.propertyeditors;

public class BufferedImageEditor extends ImageEditor {

    /**
     * Same as ImageEditor; ImageIO.read already yields a BufferedImage.
     */
    public BufferedImageEditor(ClassLoader classLoader) {
        super(classLoader);
    }
}
