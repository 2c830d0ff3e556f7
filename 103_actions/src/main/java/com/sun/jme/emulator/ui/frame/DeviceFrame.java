package com.sun.jme.emulator.ui.frame;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Closeable;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The emulator's device window: the device in the centre, its menus and its status bar. Closing
 * it ends the emulator's process.
 */
public class DeviceFrame extends JFrame implements Closeable {

    private CountDownLatch shutdownLatch;

    public DeviceFrame() {
        getContentPane().setLayout(new BorderLayout());
        // The window does not close by itself. Closing only releases the latch; the window is
        // disposed when the container calls stop().
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    public void setShutdownLatch(CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }

    public void setStatusBar(StatusBar statusBar) {
        // Add it before start(), so pack() sizes the window with the status bar in it.
        getContentPane().add(statusBar, BorderLayout.SOUTH);
    }

    public void start() {
        // Built and shown on the event dispatch thread; start() returns before the window appears.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pack();
                setLocationByPlatform(true);
                setVisible(true);
            }
        });
    }

    public void stop() {
        dispose();
    }

    /**
     * Ends the emulator's process: the container stops every object, this window included.
     */
    public void close() {
        // Without a latch, closing the window has no effect.
        if (shutdownLatch != null) {
            shutdownLatch.countDown();
        }
    }
}
