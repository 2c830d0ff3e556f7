package com.sun.jme.toolkit.propertyeditors;

import com.sun.jme.toolkit.bootstrap.StringUtils;

import java.beans.PropertyEditorSupport;

/**
 * The text is a comma-separated list.
 */
public class StringArrayEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // Elements are kept in order, exactly as StringUtils.parseList returns them.
        setValue(StringUtils.parseList(text).toArray(new String[0]));
    }
}
