package com.sun.jme.emulator.generic.colorfiltering;

import org.apache.log4j.Logger;

/**
 * Filter which can be used to achieve a <code>2 ^ x</code> shades
 * grayscale representation. Where <code>x</code> is the number of bits.
 *
 */
final class GrayscaleFilter implements Filter {

    public static final Logger LOGGER =
        Logger.getLogger(GrayscaleFilter.class);
    private final int[] cConvTable8;

    /**
     * Create a filter which reduces the number of colors.
     *
     * @param colors The maximum number of colors for the filter
     * (a positive power of 2).
     */
    GrayscaleFilter(final int colors) {
        // determine the number of bits for the color
        final int allBits = ColorConversionUtil.logBase2(colors);
        // Rounds down to a power of two; 256 is the ceiling since gray is one 8 bit channel.
        int cColors = 1 << allBits;

        if (cColors > 256) {
            cColors = 256;
        }


        // A non-dithering table: each gray value is quantized once, with no position dependence.
        cConvTable8 = ColorConversionUtil.createConversionTable(256, cColors);

        LOGGER.debug("Created "
                + GrayscaleFilter.class.getSimpleName() + " for " + cColors +
                " colors");
    }

    public void filter_pixelsRGB565_to_intsARGB8888(final byte[] pixels, final int pixelsLength, final int[] ints, final int width) {
        int curPixel = 0;
        int curInt = 0;

        // Unlike the dithering filters this walks the whole length and ignores width; an odd
        // length reads one byte past the end.
        while (curPixel < pixelsLength) {
            final int pixel16 =
                    (pixels[curPixel + 1]) << 8 | (pixels[curPixel] & 0xFF);
            final int b5 = pixel16 & 0x1F;
            final int g6 = (pixel16 >> 5) & 0x3F;
            final int r5 = (pixel16 >> 11) & 0x1F;

            // convert using standard windows rgb->grayscale algorithm
            final int gray = cConvTable8[
                    // convert rgb 5 bit "default gamma" to gray
                    // with "Windows (NTSC/PAL) gamma"
                    (r5 * 161187 + g6 * 155710 + b5 * 61456 +
                    /* + 0.5*2^16 */ 32768 ) >>> 16 
                    ];
            
            ints[curInt] = 0xFF000000 | gray << 16 |
                    gray << 8 | gray;

            // increase counters
            curInt++;
            curPixel += 2;
        }
    }

    public void filter_bytesARGB8888_to_intsARGB8888(final byte[] bytes,
            final int bytesLength, final int[] ints,
            final int width) {
        int curByte = 0;
        int curInt = 0;

        // A length not divisible by 4 reads past the last pixel.
        while (curByte < bytesLength) {
            final int b = (bytes[curByte + 0]) & 0xFF;
            final int g = (bytes[curByte + 1]) & 0xFF;
            final int r = (bytes[curByte + 2]) & 0xFF;

            // convert using standard windows rgb->grayscale algorithm
            final int gray = cConvTable8[
                    (r * 19595 + g * 38470 + b * 7471 + 
                    /* + 0.5*2^16 */ 32768 ) >>> 16
                    ];
            
            ints[curInt] = 0xFF000000 | gray << 16 |
                    gray << 8 | gray;

            // increase counters
            curInt++;
            curByte += 4;
        }
    }
}
