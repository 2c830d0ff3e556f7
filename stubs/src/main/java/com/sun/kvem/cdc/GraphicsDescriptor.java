// Stand-in for the device's description of a screen's graphics: its 32-bit RGB frame buffer.
package com.sun.kvem.cdc;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class GraphicsDescriptor {

    private final DataBufferInt image;

    public GraphicsDescriptor(int width, int height) {
        image = (DataBufferInt) new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).getRaster().getDataBuffer();
    }

    public DataBufferInt getImageDescriptor() {
        return image;
    }
}
