package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;
import java.io.File;

public class FileEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // A relative path stays relative; it is not resolved here.
        setValue(new File(text.trim()));
    }
}
