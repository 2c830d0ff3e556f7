/*
 * Drives an emulated device on behalf of scripts by turning key, character and pen calls into AWT
 * key and mouse events sent to the EMDevice. Pen coordinates are offset by the position of the
 * device face. Screenshots are read on the calling thread and put into a bounded queue. A
 * ScreenshotWriter thread, launched by start, takes them from the queue and writes PNG files, so a
 * screenshot call can return before its file exists. The setters must run before start, which also
 * looks up the AppManager through the ObjectServer; stop sets the flag that ends the writer loop.
 */
package com.sun.jme.toolkit.bridge.scriptrunner;

import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.remoting.server.api.ObjectServer;
import com.sun.kvem.EMDevice;
import com.sun.kvem.KeyEventHelper;
import com.sun.kvem.Screen;
import com.sun.kvem.cdc.GraphicsDescriptor;
import com.sun.kvem.midp.EventBridge;
import com.sun.kvem.midp.GraphicsBridge;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Object that is exposed to the script. This class is responsible for
 * generation of events on MIDP device emulated.
 * 
 */
public class ScriptingEmulator {

    private static final Logger LOGGER = Logger.getLogger(ScriptingEmulator.class);
    EventBridge eventBridge;
    EMDevice emDevice;
    GraphicsBridge graphicsBridge;
    AppManager appManager;
    ObjectServer objectServer;
    /**
     * Pause in milliseconds that press_key adds after each key; it is zero until setDelay is
     * called.
     */
    long delay;
    /**
     * Checked by the writer thread before each take from the queue.
     */
    boolean hasFinished = false;
    /**
     * Holds at most 50 pending screenshots; screenshot blocks in put while the queue is full.
     */
    private BlockingQueue<Screenshot> screenshotQueue = new ArrayBlockingQueue<Screenshot>(50);
    /**
     * Last translated pen position, which pen_up reuses so the release lands where the pen was
     * last placed.
     */
    int lastX, lastY;

    public void setEventBridge(EventBridge eventBridge) {
        this.eventBridge = eventBridge;
    }

    public void setEMDevice(EMDevice emDevice) {
        this.emDevice = emDevice;
    }

    public void setGraphicsBridge(GraphicsBridge graphicsBridge) {
        this.graphicsBridge = graphicsBridge;
    }

    public void setObjectServer(ObjectServer objectServer) {
        this.objectServer = objectServer;
    }

    public void start() {
        appManager = (AppManager) objectServer.findLocalObject("AppManager");
        new ScreenshotWriter().start();
    }

    public void stop() {
        hasFinished = true;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    // event generation methods

    public void pressing_key(String key, long delay) {
        // Press and release both carry modifier 0, with delay milliseconds between them.
        int keyCode = KeyEventHelper.getCode(key);
        key_pressed(keyCode, 0);
        sleep(delay);
        key_released(keyCode, 0);
    }

    public void press_key(String key) {
        // Each key is held for 50 ms and then followed by the configured delay, so consecutive
        // press_key calls are spaced by that delay.
        pressing_key(key, 50);
        sleep(this.delay);
    }

    public void type_char(char character) {
        char_typed(character);
    }

    public void type_text(String string) {
        // Characters go out back to back with no pause, each as a press, typed and release
        // sequence.
        char[] chars = new char[string.length()];
        string.getChars(0, string.length(), chars, 0);

        for (char c : chars) {
            char_typed(c);
        }
    }

    /**
     * Presses the pen down at the given point.
     * @param x 
     * x coordinate of the mouse.
     * @param y 
     * y coordinate of the mouse.
     */
    public void pen_down(int x, int y) {
        Point tr = translatePoint(x, y);
        lastX = (int) tr.getX();
        lastY = (int) tr.getY();

        emDevice.processMouseEvent(
                new MouseEvent(emDevice, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                0, lastX, lastY, 0, false));
    }

    /**
     * Releases the pen at the last position.
     */
    public void pen_up() {
        emDevice.processMouseEvent(
                new MouseEvent(emDevice, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                0, lastX, lastY, 0, false));
    }

    /**
     * Issues a pen_move event.
     * @param x 
     * x coordinate.
     * @param y 
     * y coordinate.
     */
    public void pen_move(int x, int y) {

        Point tr = translatePoint(x, y);
        lastX = (int) tr.getX();
        lastY = (int) tr.getY();

        emDevice.processMouseMotionEvent(
                new MouseEvent(emDevice, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(),
                0, lastX, lastY, 0, false));
    }

    /**
     * Issues a pen_click event.
     * @param x 
     * x coordinate.
     * @param y 
     * y coordinate.
     */
    public void pen_click(int x, int y) {
        Point tr = translatePoint(x, y);
        lastX = (int) tr.getX();
        lastY = (int) tr.getY();

        // Only the click passes BUTTON1 as its modifiers; the press, release, move and drag events
        // pass 0.
        emDevice.processMouseEvent(
                new MouseEvent(emDevice, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                MouseEvent.BUTTON1, lastX, lastY, 0, false));
    }

    /**
     * Drags the pen from the initial point to the destination point.
     * @param sx 
     * initial x coordinate.
     * @param sy 
     * initial y coordinate.
     * @param dx 
     * Destination x coordinate.
     * @param dy 
     * Destination y coordinate.
     */
    public void pen_drag(int sx, int sy, int dx, int dy) {

        // Sends one press at the start, a single drag event at the destination with no
        // intermediate points, and then a release; pen_up releases at the destination because
        // lastX and lastY were just set to it.
        pen_down(sx, sy);

        Point tr = translatePoint(dx, dy);
        lastX = (int) tr.getX();
        lastY = (int) tr.getY();

        emDevice.processMouseMotionEvent(
                new MouseEvent(emDevice, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                0, lastX, lastY, 0, false));

        pen_up();
    }

    /**
     * Translates the coordinates.
     * @param x 
     * x coordinate of the emulated device.
     * @param y 
     * y coordinate of the emulated device.
     */
    public Point translatePoint(int x, int y) {
        // Adds the origin of the primary screen's current face bounds. For example, bounds at (20,
        // 40) turn the script point (10, 15) into (30, 55).
        Rectangle faceBounds = ((Screen) emDevice.getDeviceState().getPrimaryScreen()).
                getCurrentFaceBounds();
        Point translated = new Point(faceBounds.x + x, faceBounds.y + y);
        LOGGER.debug("Translated to: " + translated);
        return translated;
    }

    /**
     * Event generation (key pressed, key release and typer for char).
     */
    private void key_pressed(int keyCode, int modifiers) {
        // The key code is also cast to char and used as the key character.
        KeyEvent event = new KeyEvent(emDevice, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                modifiers, keyCode, (char) keyCode);
        emDevice.keyPressed(event);
    }

    private void key_released(int keyCode, int modifiers) {
        KeyEvent event = new KeyEvent(emDevice, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
                modifiers, keyCode, (char) keyCode);

        emDevice.keyReleased(event);
    }

    private void char_typed(char c) {

        int modifiers = 0;
        // 'a' sends key code 'A' with no modifier, and 'B' sends key code 'B' with
        // SHIFT_DOWN_MASK.
        if (Character.isUpperCase(c)) {
            modifiers = KeyEvent.SHIFT_DOWN_MASK;
        }
        char keyCode = Character.toUpperCase(c);
        KeyEvent pressed = new KeyEvent(emDevice, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, c);
        emDevice.keyPressed(pressed);

        // AWT requires key code 0 (VK_UNDEFINED) for a KEY_TYPED event; any other code makes the
        // constructor throw.
        KeyEvent typed = new KeyEvent(emDevice, KeyEvent.KEY_TYPED, System.currentTimeMillis(), modifiers, 0, c);
        emDevice.keyTyped(typed);

        KeyEvent released = new KeyEvent(emDevice, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, keyCode, c);
        emDevice.keyReleased(released);
    }

    // screen control methods

    /**
     * Returns the identifiers of all available screens.
     */
    public int[] getScreenIds() {
       return GraphicsBridge.getScreenIds();
    }

    public int[] getScreenParams(int screenId) {
        return GraphicsBridge.getScreenParams(screenId);
    }

    /**
     * Takes screenshot.
     * @param filename 
     * Name of generated file 
     * @throws java.io.IOException 
     * Exception for IO.
     */
    public void screenshot(String filename) throws IOException {
        // Captures screen 0.
        screenshot(filename, 0);
    }

    /**
     * Takes screenshot.
     * @param filename 
     * Name of output generated file 
     * @param screenId
     * Screen id.
     * @throws java.io.IOException 
     * Exception for IO.
     */
    public void screenshot(String filename, int screenId) throws IOException {

        LOGGER.debug("Writing screenshot into: " + File.separator + filename);

        GraphicsDescriptor desc = GraphicsBridge.findGraphicsDescriptor(screenId);
        // Width, height and depth are taken from p[0], p[1] and p[3]; the pixels are encoded later
        // on the writer thread.
        int[] p = getScreenParams(screenId);
        int[] rgb32data = desc.getImageDescriptor().getData();
        try {
            // If the wait for queue space is interrupted, the screenshot is dropped without
            // logging.
            screenshotQueue.put(new Screenshot(p[0], p[1], p[3], rgb32data, filename));
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Rotates the device clockwise.
     */
    public void rotateClockwise() {
        emDevice.rotateClockwise();
    }

    /**
     *  Rotates the device counterclockwise.
     */
    public void rotateCounterClockwise() {
        emDevice.rotateCounterclockwise();
    }

    /**
     *  Exit the application on the device.
     */
    public void exitApplication() {

        String appName = null;
        try {
            // Repeats the lookup done in start, for the case where it returned null then.
            if (appManager == null) {
                LOGGER.warn("AppManager not retrieved trying once again ...");
                appManager = (AppManager) objectServer.findLocalObject("AppManager");
            }
            String[] storageNames = appManager.getStorageNames();
            LOGGER.debug("Storage names:");
            int i = 0;
            for (String s : storageNames) {
                LOGGER.debug(String.format("%d: %s\n", i++, s));
            }
            // Stops the suite whose storage name is last in the list; only AppManagerException is
            // caught and logged.
            appName = storageNames[storageNames.length - 1];
            appManager.stopMIDletSuite(appName, null, null);
        } catch (AppManagerException e) {
            LOGGER.warn("Can't exit application: " + (appName != null ? appName : ""));
        }
    }
    
    /**
     * Does nothing.
     */
    public void exit() {
        
    }

    /**
     * An interrupt ends the pause early and is otherwise ignored.
     */
    private void sleep(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Carries one capture from screenshot to the writer; the writer does not read depth.
     */
    class Screenshot {

        int width, height, depth;
        String filename;
        int[] rgb32data;

        Screenshot(int width, int height, int depth, int[] rgb32data, String filename) {
            this.width = width;
            this.height = height;
            this.depth = depth;
            this.filename = filename;
            this.rgb32data = rgb32data;
        }
    }

    class ScreenshotWriter extends Thread {

        public void run() {

            Screenshot currScreenshot = null;
            // An interrupt during take starts another pass, and the loop ends only when the flag
            // is seen before a take.
            while (!hasFinished) {
                try {
                    currScreenshot = screenshotQueue.take();

                    // The pixels are read row by row with a scan width equal to width, so the
                    // array needs at least width times height entries; a write failure is logged
                    // and the loop goes on.
                    BufferedImage image = new BufferedImage(currScreenshot.width, currScreenshot.height, BufferedImage.TYPE_INT_RGB);
                    image.setRGB(0, 0, currScreenshot.width, currScreenshot.height, currScreenshot.rgb32data, 0, currScreenshot.width);
                    ImageIO.write(image, "PNG", new File(currScreenshot.filename));
                    LOGGER.info("Screenshot written into: " + currScreenshot.filename);
                } catch (InterruptedException ex) {
                } catch (IOException ex) {
                    LOGGER.error("Can't write image!", ex);
                }
            }
        }
    }
}
