/*
 * Callback interface with a single no-argument notification method, attached().
 */
package com.sun.jme.toolkit.netmon;

public interface NetmonAttachListener {
    public void attached();
}
