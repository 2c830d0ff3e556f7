package com.sun.jme.toolkit.ui.about;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.accessibility.AccessibleContext;
import javax.swing.JDialog;

public class AboutDialog extends JDialog {
	    
    /**
     * Constructs a <code>JDialog</code> with the given parent, layout,
     * centerComponent and westComponent.
     */    
    public AboutDialog(Frame parent, 
		       BorderLayout layout, 
		       Component centerComponent, 
		       Component westComponent) {
        
        // The owner is the frame the dialog is centred on in setVisible, so a null parent would
        // fail there on getOwner().
        super(parent);
        setFocusTraversalPolicy(new DefaultFocusTraversalPolicy());
        AccessibleContext ac = getAccessibleContext();
	ac.setAccessibleName("About dialog");
        ac.setAccessibleDescription("A dialog with information about the CDC Toolkit");
                
	// The layout object is the one passed in, so gaps set on it by the caller apply here.
	getContentPane().setLayout(layout);	
	getContentPane().add("Center", centerComponent);
	getContentPane().add("South", new ButtonPanel(this));
	// The west area is optional; without a component the center one fills that side.
	if (westComponent != null) {
	    getContentPane().add(westComponent, "West");
	}
        setResizable(false); 
	// Packing here fixes the size that setVisible uses for centring, since the dialog cannot be
	// resized.
	pack();
    }        

    /**
     * Shows or hides this <code>AboutDialog</code> depending on the value
     * of parameter <code>visible</code>.
     *
     * @param visible  if <code>true</code>, makes the
     *   dialog visible; otherwise, hides the dialog
     */
    public void setVisible(boolean visible) {	
	if (visible) {
	    // the center of the dialog is at the center of the parent,
	    // kept within the screen
	    Rectangle parentRect = getOwner().getBounds();
	    Point center = new Point(parentRect.x + (parentRect.width / 2), 
				     parentRect.y + (parentRect.height / 2));
	    Dimension dialogSize = getSize();
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // Clamping against the screen size keeps the right edge visible; e.g. a 400-wide dialog on
	    // a 1024-wide screen cannot start beyond x=624.
	    int x = Math.min(center.x - (dialogSize.width / 2), 
			     screenSize.width - dialogSize.width);
	    int y = Math.min(center.y - (dialogSize.height / 2),
			     screenSize.height - dialogSize.height);
	    
	    // don't allow negative positions
	    setLocation(Math.max(0, x), Math.max(0, y));
	}
	
	// Hiding skips the positioning, so the last location is kept until the next show.
	super.setVisible(visible);
    }   

    public void ok() {
        setVisible(false);
    }
}
