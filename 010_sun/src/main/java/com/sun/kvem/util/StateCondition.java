package com.sun.kvem.util;

import java.awt.Component;

import javax.swing.event.DocumentEvent;

/**
 * Decides, after a document change, whether a component is enabled ({@link StateController}).
 */
public interface StateCondition {

    /**
     * Return true to enable the component after this document change.
     */
    boolean enable(Component component, DocumentEvent event);
}
