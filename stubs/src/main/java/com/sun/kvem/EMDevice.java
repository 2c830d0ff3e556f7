// Stand-in for the skinned emulator's device component: the key, pen and rotation input it is given goes to the device's event manager (the emulator's event path to the VM); no skin is drawn.
package com.sun.kvem;

import com.sun.jme.emulator.events.spi.EventManagerSpi;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

public class EMDevice extends Component implements KeyListener {

    private EventManagerSpi eventManager;
    private Screen screen;

    public void setEventManager(EventManagerSpi eventManager) {
        this.eventManager = eventManager;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    /** The device keeps its own state here: one screen. */
    public EMDevice getDeviceState() {
        return this;
    }

    public Object getPrimaryScreen() {
        return screen;
    }

    public void keyPressed(KeyEvent e) {
        eventManager.injectKeyPressedEvent(e.getModifiersEx() != 0, e.getKeyCode(), e.getModifiersEx(), e.getKeyLocation(), e.getKeyChar());
    }

    public void keyReleased(KeyEvent e) {
        eventManager.injectKeyReleasedEvent(e.getModifiersEx() != 0, e.getKeyCode(), e.getModifiersEx(), e.getKeyLocation(), e.getKeyChar());
    }

    /** The device takes the character with the key press. */
    public void keyTyped(KeyEvent e) {
    }

    /** The pen on the primary screen, in the screen's coordinates; a click is a pen down and up. */
    public void processMouseEvent(MouseEvent e) {
        Rectangle face = screen.getCurrentFaceBounds();
        int x = e.getX() - face.x;
        int y = e.getY() - face.y;
        if (e.getID() != MouseEvent.MOUSE_RELEASED) {
            eventManager.penDown(x, y, 0, e);
        }
        if (e.getID() != MouseEvent.MOUSE_PRESSED) {
            eventManager.penUp(x, y, 0, e);
        }
    }

    public void processMouseMotionEvent(MouseEvent e) {
        Rectangle face = screen.getCurrentFaceBounds();
        eventManager.penMove(e.getX() - face.x, e.getY() - face.y, 0, e);
    }

    public void rotateClockwise() {
        rotate();
    }

    public void rotateCounterclockwise() {
        rotate();
    }

    /** A quarter turn either way swaps the screen's width and height. */
    private void rotate() {
        Rectangle face = screen.getCurrentFaceBounds();
        screen.setFaceBounds(new Rectangle(face.x, face.y, face.height, face.width));
        eventManager.injectRotateEvent(face.height, face.width);
    }
}
