// Stand-in for the device's native graphics: the screens of the device, each with a 32-bit frame buffer that no renderer draws into (blank).
package com.sun.kvem.midp;

import com.sun.kvem.Screen;
import com.sun.kvem.cdc.GraphicsDescriptor;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class GraphicsBridge {

    private static final List<Screen> screens = new ArrayList<Screen>();

    public void setScreen(Screen screen) {
        screens.add(screen);
    }

    public static int[] getScreenIds() {
        int[] ids = new int[screens.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        return ids;
    }

    /** Width, height, row stride (pixels) and depth of the screen. */
    public static int[] getScreenParams(int screenId) {
        Rectangle bounds = screens.get(screenId).getCurrentFaceBounds();
        return new int[] {bounds.width, bounds.height, bounds.width, 32};
    }

    public static GraphicsDescriptor findGraphicsDescriptor(int screenId) {
        int[] p = getScreenParams(screenId);
        return new GraphicsDescriptor(p[0], p[1]);
    }
}
