/*
 * Groups tray menu items; ExitItem uses END, OutputItem uses GENERAL.
 */
package com.sun.jme.toolkit.tray;

public enum IconSection {
    GENERAL, END
}
