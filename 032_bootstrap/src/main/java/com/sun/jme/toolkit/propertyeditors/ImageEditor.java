package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * The text is the name of an image resource of the given class loader.
 */
public class ImageEditor extends PropertyEditorSupport {

    private final ClassLoader classLoader;

    public ImageEditor(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void setAsText(String text) {
        // The trimmed name is resolved by the class loader, so it takes no leading slash. Example:
        // images/a.png.
        URL url = classLoader.getResource(text.trim());
        if (url == null) {
            throw new IllegalArgumentException("Cannot find image " + text);
        }
        try {
            // ImageIO.read answers null for a format it cannot read, and that null becomes the
            // value.
            setValue(ImageIO.read(url));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
