package com.sun.jme.toolkit.bootstrap;

import java.beans.PropertyEditorSupport;

/**
 * Property editor support that can be given the generic type parameters
 * of the edited type.
 */
public abstract class GenericsPropertyEditorSupport extends PropertyEditorSupport {

    private Class[] params;

    /**
     * Returns Object.class when no parameters have been set.
     */
    protected Class getParameterType(int n) {
        // TODO: How shall we process raw types?
        return this.params == null ? Object.class : this.params[n];
    }

    void setClassParameters(Class[] params) {
        this.params = params;
    }

    void clearParameters() {
        this.params = null;
    }
}
