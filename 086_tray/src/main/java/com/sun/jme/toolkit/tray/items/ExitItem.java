/*
 * Tray menu entry that signals shutdown by counting down a latch when clicked; it always shows,
 * placed last in the END section.
 */
package com.sun.jme.toolkit.tray.items;

import com.sun.jme.toolkit.tray.IconItem;
import com.sun.jme.toolkit.tray.IconSection;
import com.sun.kvem.util.ToolkitResources;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CountDownLatch;

public class ExitItem extends MenuItem implements IconItem {
    private CountDownLatch latch;

    public ExitItem() {
        super(ToolkitResources.getString("TRAY.EXIT"));
    }

    /**
     * The latch is read on each click, so setShutdownLatch must run before any click; each start
     * call adds another listener, counting down once more per click.
     */
    public void start() {
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                latch.countDown();
            }
        });
    }

    public void setShutdownLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    public MenuItem getMenuItem() {
        return this;
    }

    public boolean isVisible() {
        return true;
    }

    public IconSection getSection() {
        return IconSection.END;
    }

    public int getPosition() {
        return Integer.MAX_VALUE;
    }
}
