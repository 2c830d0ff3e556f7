/*
 * Fixed-size, unfocusable frame that hosts one DefaultNotificationView and follows another
 * component. As that component's ComponentListener it docks beside it on each move, switching to
 * its left side when the right side would run past the screen. As a WindowStateListener it copies
 * iconified and normal states onto itself.
 */
package com.sun.jme.toolkit.notifications;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class DefaultNotificationFrame extends JFrame implements ComponentListener, WindowStateListener {

    private static final Logger LOGGER = Logger.getLogger(DefaultNotificationFrame.class);
    private DefaultNotificationView aview;
    Component c;
    Point p;
    /**
     * Cached screen size, refreshed on componentShown and fetched on the first move if no show
     * event has set it.
     */
    Dimension d;

    public DefaultNotificationFrame() {
        setResizable(false);
        setFocusable(false);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Makes this frame the view's owner, which the view's title and visibility handling need, then
     * packs to the view's preferred size.
     */
    public void setView(DefaultNotificationView view) {
        aview = view;
        aview.setOwner(this);
        add(aview);
        pack();
    }

    public NotificationView getView() {
        return aview;
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    /* If the movement forwarded by this event puts the frame off the screen,
    * the frame is placed on the other side of the moved component
    * */
    public void componentMoved(ComponentEvent e) {
        c = e.getComponent();
        p = c.getLocation();
        if (d == null)
            d = Toolkit.getDefaultToolkit().getScreenSize();
        // E.g. screen 1280 wide, component at x=900 and 240 wide, frame 300 wide: 900+240+300=1440
        // > 1280, so the frame goes to x=600; otherwise it would sit at x=1140, and y always
        // matches the component.
        if (((int) p.getX() + c.getWidth() + this.getWidth()) > d.getWidth()) {
            this.setLocation((int) p.getX() - this.getWidth(), (int) p.getY());
        } else
            this.setLocation((int) p.getX() + c.getWidth(), (int) p.getY());
    }

    @Override
    /*That is here because we dont want to call Toolkit.getDefaultToolkit().getScreenSize() every time we need it*/
    public void componentShown(ComponentEvent e) {
        d = Toolkit.getDefaultToolkit().getScreenSize();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void windowStateChanged(WindowEvent e) {
        // Only iconified and normal are mirrored; other states such as maximized are ignored.
        switch (e.getNewState()) {
            case Frame.ICONIFIED:
                this.setState(Frame.ICONIFIED);
                break;
            case Frame.NORMAL:
                this.setState(Frame.NORMAL);
                break;
        }
    }

}
