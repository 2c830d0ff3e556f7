/*
 * Adds pen down, up and move input, each with coordinates, an annotation value and the source AWT
 * mouse event.
 */
package com.sun.jme.emulator.events.spi;

import java.awt.event.MouseEvent;

/**
 * Interface to generate input events
 */
public interface EventManagerSpi extends EventManagerSpiMBean{
    public void penDown(int x, int y, int annotation, MouseEvent event);
    public void penUp(int x, int y, int annotation, MouseEvent event);
    public void penMove(int x, int y, int annotation, MouseEvent event);
}
