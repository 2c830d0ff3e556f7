/*
 * Panel laid out left to right in a single row.
 */
package com.sun.jme.toolkit.ui.util;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class BoxLayoutPane extends JPanel {

    public BoxLayoutPane() {
        setLayout( new BoxLayout( this, BoxLayout.LINE_AXIS ) );
    }

    public void addWithHorizontalGlue( final Component c ) {
        // Glue added first soaks up spare width, pushing the component toward the trailing end of
        // the row.
        add( Box.createHorizontalGlue() );
        add( c );
    }

}
