package com.sun.kvem.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Window placing routines
 */
public class WindowUtils {
    /**
     * These hold the position of the last window placed by place. That position is shared by all
     * calls and is the starting point of the next cascade step.
     */
    static int lastX;
    static int lastY;

    final static int stepX = 45;
    final static int stepY = 40;

    static int minX;
    static int minY;
    static int maxX;
    static int maxY;

    static {
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

	int screenX = screenSize.width;
	int screenY = screenSize.height;

	minX = 50;
	minY = 50;

	// This only applies to screens smaller than the 50 pixel margin, where the margin drops to
	// half the screen size.
	if(minX > screenX) {
	    minX = screenX / 2;
	}

	if(minY > screenY) {
	    minY = screenY / 2;
	}

	maxX = screenX - 50;
	maxY = screenY - 50;

	// The usable range ends at 80% of the screen. For example, at 1280 wide, 1230 is capped to
	// 1024.
	if(maxX > screenX * 4 / 5) {
	    maxX = screenX * 4 / 5;
	}
	if(maxY > screenY * 4 / 5) {
	    maxY = screenY * 4 / 5;
	}

	// The first cascade starts at a random point in the first 80% of the range. With minX 50 and
	// maxX 1024, lastX falls in 50 to 828.
	lastX = minX + (int)(Math.random() * (maxX - minX) * 0.8);
	lastY = minY + (int)(Math.random() * (maxY - minY) * 0.8);
    }

    /**
     * Each call puts w 45 pixels right and 40 pixels down from the previous window. It wraps back
     * to min on any axis where w would pass max.
     */
    public static void place(Window w) {
	int wx = lastX + stepX;
	int wy = lastY + stepY;

	int ww = w.getWidth();
	int wh = w.getHeight();

	if(wx + ww > maxX) {
	    wx = minX;
	}

	if(wy + wh > maxY) {
	    wy = minY;
	}

	// A window larger than the whole range goes to 5 on that axis, overriding the wrap.
	if(minX + ww > maxX) {
	    wx = 5;
	}

	if(minY + wh > maxY) {
	    wy = 5;
	}

	w.setLocation(wx, wy);

	lastX = wx;
	lastY = wy;
    }

    /**
     * Puts window w to the left or of the right of window t, if there
     * is enough space.
     */
    public static void placeNextTo(Window w, Window t) {
	int ww = w.getWidth();
	int tw = t.getWidth();
	// The left side is tried first, with a 5 pixel gap. The right side is not checked against the
	// screen width.
	int wx = t.getX() - ww - 5;
	int wy = t.getY();

	if(wx < 0) {
	    wx = t.getX() + 5 + tw;
	}
	w.setLocation(wx, wy);
    }

    public static void center(Window graderWindow,
	Window parentWindow) {

	graderWindow.setLocationRelativeTo(parentWindow);
    }

    public static void setFrameIcon(JFrame frame, String fileName) {
	Image image;
	ImageIcon icon = new ImageIcon(fileName);
	image = icon.getImage();
	frame.setIconImage(image);
    }

    /**
     * Find the ancestor of comp by searching up the parents list. If no
     * owner can be found, null is returned.
     *
     * @param comp The component
     * @return The ancestor Window of comp or null
     */
    public static Window getAncestorWindow(Container comp) {
	Container parent= comp.getParent();
	while(parent != null) {
	    if(parent instanceof Window) {
		return (Window) parent;
	    }
	    parent= parent.getParent();
	}
	return null;
    }

    /**
     * Return the position where a component of the given size
     * should be placed in order to fit into the screen.
     * @param size The size of the component
     * @param oneOf "top_left, bottom_left, top_right, bottom_right, center, random";
     *              anything else is treated as top_left
     */
    public static Point align(Dimension size, String oneOf) {
	Point pos = new Point();
	int x = 20;
	int y = 20;
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

	// A null oneOf throws NullPointerException here.
	if(oneOf.equals("bottom_left")) {
	    y = screenSize.height - size.height - 20;
	} else if(oneOf.equals("top_right")) {
	    x = screenSize.width - size.width - 20;
	} else if(oneOf.equals("bottom_right")) {
	    x = screenSize.width - size.width - 20;
	    y = screenSize.height - size.height - 20;
	} else if(oneOf.equals("center")) {
	    // If size exceeds the screen, these values become negative.
	    x = (screenSize.width - size.width) / 2;
	    y = (screenSize.height - size.height) / 2;
	} else if(oneOf.equals("random")) {
	    // When the component plus 40 exceeds the screen, the random term is negative and x can
	    // drop below 20.
	    x = 20 + (int) Math.round(Math.random() *
		(screenSize.width - size.width - 40));
	    y = 20 + (int) Math.round(Math.random() *
		(screenSize.height - size.height - 40));
	}
	pos.x = x; pos.y = y;
	return pos;
    }
    
    public static int getDefaultLabelFontHeight() {
    	UIDefaults defaults = UIManager.getDefaults();
    	Font labelFont = (Font)defaults.get("Label.font");
    	return labelFont.getSize();
    }
}
