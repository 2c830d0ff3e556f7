/*
 * Widens pixels to opaque ARGB8888 without reducing colors: RGB565 input goes through 5-to-8 and
 * 6-to-8 bit lookup tables built once in the constructor, while 8-bit input is copied channel by
 * channel.
 */
package com.sun.jme.emulator.generic.colorfiltering;

import org.apache.log4j.Logger;

/**
 * Filter which can be used to achieve a 2 to the power of 8 shades
 * color representation. Thus a full 24 Bit color is maintained.
 *
 */
final class NullFilter implements Filter {

    public static final Logger LOGGER = Logger.getLogger(NullFilter.class);
    final private int[] convert5To8;
    final private int[] convert6To8;

    /**
     * Create a filter which does not effectively change the colors.
     */
    NullFilter() {
        // Maps each 5-bit value i to about i*255/31, rounded, through the util's rounding branch;
        // for example, 1 gives 8 and 31 gives 255.
        convert5To8 = ColorConversionUtil.createConversionTable(32, 256);
        convert6To8 = ColorConversionUtil.createConversionTable(64, 256);
        LOGGER.debug("Created " + NullFilter.class.getSimpleName());
    }

    /**
     * {@inheritDoc}
     */
    public void filter_pixelsRGB565_to_intsARGB8888(final byte[] pixels,
            final int pixelsLength, final int[] ints,
            final int width) {
        int curPixel = 0;
        int curInt = 0;

        // Each step reads curPixel+1, so pixelsLength must be even.
        while (curPixel < pixelsLength) {
            // Only the low byte is masked; sign extension of the high byte lands above bit 15,
            // which the field masks below discard.
            final int pixel16 = (pixels[curPixel + 1]) << 8 | (pixels[curPixel] & 0xFF);
            final int b5 = pixel16 & 0x1F;
            final int g6 = (pixel16 >> 5) & 0x3F;
            final int r5 = (pixel16 >> 11) & 0x1F;

            ints[curInt] = 0xFF000000 | convert5To8[r5] << 16 |
                    convert6To8[g6] << 8 | convert5To8[b5];

            // increase counters
            curInt++;
            curPixel += 2;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void filter_bytesARGB8888_to_intsARGB8888(final byte[] bytes,
            final int bytesLength, final int[] ints,
            final int width) {
        int curByte = 0;
        int curInt = 0;

        while (curByte < bytesLength) {
            final int b = (bytes[curByte + 0]) & 0xFF;
            final int g = (bytes[curByte + 1]) & 0xFF;
            final int r = (bytes[curByte + 2]) & 0xFF;

            // The fourth byte of each group is never read, so output alpha is always 0xFF.
            ints[curInt] = 0xFF000000 | r << 16 | g << 8 | b;

            // increase counters
            curInt++;
            curByte += 4;
        }
    }
}
