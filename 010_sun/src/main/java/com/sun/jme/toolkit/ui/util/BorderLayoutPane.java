/*
 * Panel that keeps its own BorderLayout so callers can set gaps and place a component in each of
 * the five regions through property-style setters.
 */
package com.sun.jme.toolkit.ui.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class BorderLayoutPane extends JPanel {

    /**
     * Kept in a field so the gap setters change the same layout the constructor installs.
     */
    private BorderLayout layout = new BorderLayout();

    public BorderLayoutPane() {
        setLayout( layout );
    }

    public void setHgap( final int hgap ) {
        layout.setHgap( hgap );
    }

    public void setVgap( final int vgap ) {
        layout.setVgap( vgap );
    }

    //
    // component methods
    //
    public void setNorth( final Component component ) {
        // Each region setter adds the component with its BorderLayout constraint; calling one of
        // them twice adds a second child rather than swapping the first.
        add( component, BorderLayout.NORTH );
    }

    public void setSouth( final Component component ) {
        add( component, BorderLayout.SOUTH );
    }

    public void setCenter( final Component component ) {
        add( component, BorderLayout.CENTER );
    }

    public void setEast( final Component component ) {
        add( component, BorderLayout.EAST );
    }

    public void setWest( final Component component ) {
        add( component, BorderLayout.WEST );
    }

}
