package com.sun.jme.emulator.generic.colorfiltering;

import org.apache.log4j.Logger;

/**
 * Filter which can be used to achieve a <code>2 ^ x</code> shades color
 * representation. Where <code>x</code> is the number of bits for the
 * component. This filter is optimized for multiple calls with the same
 * number of bits.
 * The value x is evenly spread to all components where green
 * is allowed to get a higher value than red. Red is
 * allowed to get a higher value than blue
 * (green >= red >= blue).
 *
 */
final class LimitedColorFilter implements Filter {

    public static final Logger LOGGER = Logger.getLogger(LimitedColorFilter.class);
    private final int[] rConvTable8;
    private final int[] gConvTable8;
    private final int[] bConvTable8;
    private final int[] rConvTable5;
    private final int[] gConvTable6;
    private final int[] bConvTable5;

    /**
     * Create a filter which reduces the number of colors.
     *
     * @param colors The maximum number of colors for the filter 
     * (a positive power of 2).
     */
    LimitedColorFilter(final int colors) {
        // determine the number of bits for each color
        final int allBits = ColorConversionUtil.logBase2(colors);
        // Bits split green first, then red: 64 colors give two bits each, 128 give r2 g3 b2.
        final int rBits = allBits / 3 + (allBits % (3) > 1 ? 1 : 0);
        final int gBits = allBits / 3 + (allBits % (3) > 0 ? 1 : 0);
        final int bBits = allBits / 3;
        final int rColors = 1 << (rBits);
        final int gColors = 1 << (gBits);
        final int bColors = 1 << (bBits);

        // Tables are built once here, so each call is only lookups.
        rConvTable8 = ColorConversionUtil.createConversionTable(256, rColors);
        gConvTable8 = ColorConversionUtil.createConversionTable(256, gColors);
        bConvTable8 = ColorConversionUtil.createConversionTable(256, bColors);
        rConvTable5 = ColorConversionUtil.createConversionTable(32, rColors);
        gConvTable6 = ColorConversionUtil.createConversionTable(64, gColors);
        bConvTable5 = ColorConversionUtil.createConversionTable(32, bColors);

        LOGGER.debug(
                "Created "
                + LimitedColorFilter.class.getSimpleName() +
                " for " + colors + " colors");
    }

    /**
     * {@inheritDoc}
     */
    public void filter_pixelsRGB565_to_intsARGB8888(final byte[] pixels,
            final int pixelsLength, final int[] ints,
            final int width) {
        int curPixel = 0;
        int curInt = 0;

        // Width is unused, and an odd length reads past the end.
        while (curPixel < pixelsLength) {
            final int pixel16 =
                    (pixels[curPixel + 1]) << 8 | (pixels[curPixel] & 0xFF);
            final int b5 = pixel16 & 0x1F;
            final int g6 = (pixel16 >> 5) & 0x3F;
            final int r5 = (pixel16 >> 11) & 0x1F;

            // Each channel is quantized independently, with alpha always opaque.
            ints[curInt] = 0xFF000000 | rConvTable5[r5] << 16 |
                    gConvTable6[g6] << 8 | bConvTable5[b5];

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

        // The fourth byte of each pixel is never read; alpha is forced to opaque.
        while (curByte < bytesLength) {
            final int b = (bytes[curByte + 0]) & 0xFF;
            final int g = (bytes[curByte + 1]) & 0xFF;
            final int r = (bytes[curByte + 2]) & 0xFF;

            ints[curInt] = 0xFF000000 | rConvTable8[r] << 16 |
                    gConvTable8[g] << 8 | bConvTable8[b];

            // increase counters
            curInt++;
            curByte += 4;
        }
    }
}
