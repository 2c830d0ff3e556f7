/*
 * Tray menu entry that opens a log window; start wires the window to the root logger, and
 * visibility depends on the argument list set beforehand.
 */
package com.sun.jme.toolkit.tray.items;

import com.sun.jme.toolkit.tray.IconItem;
import com.sun.jme.toolkit.tray.IconSection;
import com.sun.jme.toolkit.tray.items.ui.OutputFrame;
import com.sun.kvem.util.ToolkitResources;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Item which displays an output frame with the application's logs
 */
public class OutputItem extends MenuItem implements IconItem {
    private ArrayList arguments;

    public OutputItem() {
        super(ToolkitResources.getString("TRAY.OUTPUT"));
    }

    /**
     * The appender is attached right away, so log events fill the table even while the frame stays
     * hidden; each call builds a new frame and appender.
     */
    public void start() {
        final OutputFrame frame = new OutputFrame();
        Logger.getRootLogger().addAppender(frame.getAppender());
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.setVisible(true);
            }
        });
    }

    public void setArguments(ArrayList arguments) {
        this.arguments = arguments;
    }

    public MenuItem getMenuItem() {
        return this;
    }

    /**
     * setArguments must be called first; the item is shown only when the arguments include
     * -XenableOutput.
     */
    public boolean isVisible() {
        return arguments.contains("-XenableOutput");
    }

    public IconSection getSection() {
        return IconSection.GENERAL;
    }

    public int getPosition() {
        return Integer.MAX_VALUE;
    }
}
