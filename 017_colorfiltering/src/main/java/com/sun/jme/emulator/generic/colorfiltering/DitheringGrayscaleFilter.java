package com.sun.jme.emulator.generic.colorfiltering;

import org.apache.log4j.Logger;

/**
 * Filter which can be used to achieve a <code>2 ^ x</code> shades color
 * representation. Where <code>x</code> is the number of bits for the
 * component. This filter is optimized for multiple calls with the same
 * number of bits.
 * Only one component is used.
 *
 */
final class DitheringGrayscaleFilter implements Filter {

    public static final Logger LOGGER =
        Logger.getLogger(DitheringGrayscaleFilter.class);
    private final int ditheringWidthMask;
    private final int ditheringHeightMask;
    private final int ditheringWidthBits;
    @SuppressWarnings("unused")
    private final int ditheringMidIndex;
    private final int[][] cConvTable8;

    /**
     * Create a filter which reduces the number of colors by dithering
     * and converting the colors to grayscale.
     *
     * @param colors The maximum number of colors for the filter
     * (a positive power of 2).
     */
    DitheringGrayscaleFilter(final int colors) {
        // determine the number of bits for each color
        final int allBits = ColorConversionUtil.logBase2(colors);
        // Rounds a non-power-of-two down to a power of two; anything above 256 shades is clamped
        // because the output channel has 8 bits.
        int cColors = 1 << allBits;

        if (cColors > 256) {
            cColors = 256;
        }

        // Load dithering matrix information
        final DitheringMatrix matrix = FourByFourMatrix.getInstance();
        final int[] elements = matrix.getElements();
        final int denominator = matrix.getDenominator();

        ditheringHeightMask = matrix.getHeight() - 1;
        int width = matrix.getWidth();
        ditheringWidthMask = width - 1;
        ditheringWidthBits = ColorConversionUtil.logBase2(width);
        ditheringMidIndex = ColorConversionUtil.midOffset(elements, denominator);

        // One 256 entry table per dither position maps the gray level to the reduced shade.
        cConvTable8 = ColorConversionUtil.createConversionTable(256, cColors,
                elements, denominator);

        LOGGER.debug("Created "
                + DitheringGrayscaleFilter.class.getSimpleName() + " for " + cColors +
                " colors");
    }

    public void filter_pixelsRGB565_to_intsARGB8888(final byte[] pixels,
            final int pixelsLength, final int[] ints,
            final int width) {
        int curPixel = 0;
        int curInt = 0;

        // Only whole rows are processed; width 0 never ends the loop.
        for (int y=0; curPixel+2*width<=pixelsLength; y++) {
            for (int x=0; x<width; x++) {
                // The signed high byte is masked off by the red mask below.
                final int pixel16 = (pixels[curPixel + 1]) << 8 | (pixels[curPixel] & 0xFF);
                final int b5 = pixel16 & 0x1F;
                final int g6 = (pixel16 >> 5) & 0x3F;
                final int r5 = (pixel16 >> 11) & 0x1F;

                final int ditherIndex = calculateDitheringIndex(x, y);
                // The weights are the 8 bit ones scaled by 255/31 or 255/63 to widen 5 and 6 bit
                // fields; full white gives (4996797+9809730+1905136+32768)>>>16=255.
                int gray = cConvTable8[ditherIndex][
                        // convert rgb 5 bit "default gamma" to gray
                        // with "Windows (NTSC/PAL) gamma"
                        (r5 * 161187 + g6 * 155710 + b5 * 61456 +
                        /* + 0.5*2^16 */ 32768 ) >>> 16
                        ];
                
                ints[curInt] = 0xFF000000 | gray << 16 | gray << 8 | gray;

                // increase counters
                curInt++;
                curPixel += 2;
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sun.jme.emulator.generic.colorfiltering.Filter#filter_bytesARGB8888_to_intsARGB8888(byte[], int, int[], int)
     */
    public void filter_bytesARGB8888_to_intsARGB8888(final byte[] bytes,
            final int bytesLength, final int[] ints,
            final int width) {
        int curByte = 0;
        int curInt = 0;

        for (int y=0; curByte+4*width<=bytesLength; y++) {
            for (int x=0; x<width; x++) {
                final int b = (bytes[curByte + 0]) & 0xFF;
                final int g = (bytes[curByte + 1]) & 0xFF;
                final int r = (bytes[curByte + 2]) & 0xFF;

                final int ditherIndex = calculateDitheringIndex(x, y);
                int gray = cConvTable8[ditherIndex][
                        // convert rgb to gray
                        // with "Windows (NTSC/PAL) gamma"
                        (r * 19595 + g * 38470 + b * 7471 +
                        /* + 0.5*2^16 */ 32768 ) >>> 16
                        ];
                
                ints[curInt] = 0xFF000000 | gray << 16 | gray << 8 | gray;

                // increase counters
                curInt++;
                curByte += 4;
            }
        }

    }

    private int calculateDitheringIndex(int x, int y) {
        return ((y & ditheringHeightMask) << ditheringWidthBits) | (x & ditheringWidthMask);
    }
}
