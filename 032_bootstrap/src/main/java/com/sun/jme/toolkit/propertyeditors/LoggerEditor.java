package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;

import org.apache.log4j.Logger;

/**
 * The text is the name of the log4j logger.
 */
public class LoggerEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        // log4j returns the same Logger for the same name.
        setValue(Logger.getLogger(text.trim()));
    }
}
