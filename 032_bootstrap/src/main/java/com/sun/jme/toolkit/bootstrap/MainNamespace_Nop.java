/*
 * Supplies a main step that returns at once and does nothing.
 */
package com.sun.jme.toolkit.bootstrap;

public class MainNamespace_Nop extends MainNamespace {
    @Override
    protected void main(String[] commandLineArgs) throws Exception {
    }
}
