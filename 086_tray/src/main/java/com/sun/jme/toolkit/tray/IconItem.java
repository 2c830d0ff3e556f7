/*
 * Describes a tray menu entry: its AWT item, visibility, section and ordering position.
 */
package com.sun.jme.toolkit.tray;

import java.awt.MenuItem;

public interface IconItem {
    MenuItem getMenuItem();

    boolean isVisible();

    IconSection getSection();

    int getPosition();
}
