// Stand-in for a screen of the skinned emulator's device: where the display sits on the device's face.
package com.sun.kvem;

import java.awt.Rectangle;

public class Screen {

    private Rectangle faceBounds;

    public void setFaceBounds(Rectangle faceBounds) {
        this.faceBounds = faceBounds;
    }

    public Rectangle getCurrentFaceBounds() {
        return faceBounds;
    }
}
