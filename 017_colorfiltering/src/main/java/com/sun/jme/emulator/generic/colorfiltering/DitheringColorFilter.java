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
final class DitheringColorFilter implements Filter {

    public static final Logger LOGGER = Logger.getLogger(DitheringColorFilter.class);
    private final int ditheringWidthMask;
    private final int ditheringHeightMask;
    private final int ditheringWidthBits;
    @SuppressWarnings("unused")
    private final int ditheringMidIndex;
    private final int[][] rConvTable8;
    private final int[][] gConvTable8;
    private final int[][] bConvTable8;
    private final int[][] rConvTable5;
    private final int[][] gConvTable6;
    private final int[][] bConvTable5;

    /**
     * Create a filter which reduces the number of colors by dithering.
     *
     * @param colors The maximum number of colors for the filter 
     * (a positive power of 2).
     */
    DitheringColorFilter(final int colors) {
        // determine the number of bits for each color
        final int allBits = ColorConversionUtil.logBase2(colors);
        // Extra bits go to green first, then red: 8 colors gives 1/1/1, 16 gives r1 g2 b1, 32
        // gives r2 g2 b1.
        final int rBits = allBits / 3 + (allBits % (3) > 1 ? 1 : 0);
        final int gBits = allBits / 3 + (allBits % (3) > 0 ? 1 : 0);
        final int bBits = allBits / 3;
        final int rColors = 1 << (rBits);
        final int gColors = 1 << (gBits);
        final int bColors = 1 << (bBits);
        
        // Load dithering matrix information
        final DitheringMatrix matrix = FourByFourMatrix.getInstance();
        final int[] elements = matrix.getElements();
        final int denominator = matrix.getDenominator();

        ditheringHeightMask = matrix.getHeight() - 1;
        int width = matrix.getWidth();
        ditheringWidthMask = width - 1;
        ditheringWidthBits = ColorConversionUtil.logBase2(width);
        // Computed but not read by any method here.
        ditheringMidIndex = ColorConversionUtil.midOffset(elements, denominator);

        rConvTable8 = ColorConversionUtil.createConversionTable(256, rColors,
                elements, denominator);
        gConvTable8 = ColorConversionUtil.createConversionTable(256, gColors,
                elements, denominator);
        bConvTable8 = ColorConversionUtil.createConversionTable(256, bColors,
                elements, denominator);
        // The 5 and 6 bit tables index RGB565 components directly, skipping a widening to 8 bits
        // first.
        rConvTable5 = ColorConversionUtil.createConversionTable(32, rColors,
                elements, denominator);
        gConvTable6 = ColorConversionUtil.createConversionTable(64, gColors,
                elements, denominator);
        bConvTable5 = ColorConversionUtil.createConversionTable(32, bColors,
                elements, denominator);


        LOGGER.debug("Created "
                + DitheringColorFilter.class.getSimpleName() + " for " + colors +
                " colors");
    }

    /**
     * {@inheritDoc}
     */
    public void filter_pixelsRGB565_to_intsARGB8888(final byte[] pixels,
            final int pixelsLength, final int[] ints,
            final int width) {
        int curPixel = 0;
        int curInt = 0;

        // Only whole rows are processed; trailing bytes shorter than a row are ignored, and width
        // 0 never ends the loop.
        for (int y=0; curPixel+2*width<=pixelsLength; y++) {
            for (int x=0; x<width; x++) {
                // interpret and seperate components
                final int pixel16 =
                        (pixels[curPixel + 1]) << 8 | (pixels[curPixel] & 0xFF);
                final int b5 = pixel16 & 0x1F;
                final int g6 = (pixel16 >> 5) & 0x3F;
                final int r5 = (pixel16 >> 11) & 0x1F;

                // Row and column wrap over the matrix, so the same threshold tiles every 4x4
                // block.
                final int ditherIndex = calculateDitheringIndex(x, y);

                int value = 
                    rConvTable5[ditherIndex][r5] << 16 |
                    gConvTable6[ditherIndex][g6] << 8 |
                    bConvTable5[ditherIndex][b5];

                // Alpha is always forced to fully opaque.
                ints[curInt] = 0xFF000000 | value;

                // increase counters
                curInt++;
                curPixel += 2;
            }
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
        
        // The same whole-row rule as the RGB565 path; the fourth byte of each pixel is never read.
        for (int y=0; curByte+4*width<=bytesLength; y++) {
            for (int x=0; x<width; x++) {
                // interpret and seperate components
                final int b = (bytes[curByte + 0]) & 0xFF;
                final int g = (bytes[curByte + 1]) & 0xFF;
                final int r = (bytes[curByte + 2]) & 0xFF;

                final int ditherIndex = calculateDitheringIndex(x, y);

                int value = 
                    rConvTable8[ditherIndex][r] << 16 | 
                    gConvTable8[ditherIndex][g] << 8 |
                    bConvTable8[ditherIndex][b];

                ints[curInt] = 0xFF000000 | value;

                // increase counters
                curInt++;
                curByte += 4;
            }
        }
    }

    private int calculateDitheringIndex(int x, int y) {
        // For the 4x4 matrix, y=5,x=6 gives (1<<2)|2=6.
        return ((y & ditheringHeightMask) << ditheringWidthBits) | (x & ditheringWidthMask);
    }
}
