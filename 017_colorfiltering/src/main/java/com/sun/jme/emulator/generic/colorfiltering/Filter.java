package com.sun.jme.emulator.generic.colorfiltering;

/**
 * Interface which can be used to achieve a shades of color representation.
 *
 */
public interface Filter {

    /**
     * Apply the filter to all pixels in <code>pixels</code> and store the result
     * in <code>ints</code>. The <code>pixels</code> array consists of
     * interleaved 2 byte values representing a 5 bit &lt;&lt; 11 | 6 bit
     * &lt;&lt; 5 | 5 bit in little endian order.
     * It's required that <code>pixelsLength</code> is divisible by 2 and its
     * value is divided by two when calculating the bounds of the used space in
     * <code>pixels</code>. In addition <code>ints.length</code> must be
     * <code>>= pixelsLength / 2</code>.
     * The array <code>ints</code> consists of 32bit values represeting
     * an organization of 8 bit &lt;&lt; 24 | 8 bit &lt;&lt; 16 |
     * 8 bit &lt;&lt; 8 | 8 bit from most significant bit to least significant
     * bit.
     *
     * This method performs an *implicit filter*, because the target is iterated
     * in sequence. None sequence access must be performed only on local
     * variables.
     *
     * @param pixels The input pixels (16bit RGB565, 2 bytes per pixel, 
     * little endian).
     * @param pixelsLength The length of the pixels array.
     * @param ints The output pixels (32bit ARGB8888).
     * @param width image width
     */
    void filter_pixelsRGB565_to_intsARGB8888(final byte[] pixels,
            final int pixelsLength, final int[] ints,
            final int width);

    /**
     * Apply the filter to all pixels in <code>bytes</code> and store the result
     * in <code>ints</code>. The <code>bytes</code> array consists of
     * interleaved 4 byte values representing an unused byte and 3 (8 bit)
     * color components as Red, Green, Blue in little endian order.
     * It's required that <code>bytesLength</code> is divisible by 4 and its
     * value is divided by four when calculating the bounds of the used space in
     * <code>bytes</code>. In addition <code>ints.length</code> must be
     * <code>>= bytesLength / 4</code>.
     * The array <code>ints</code> consists of 32bit values represeting
     * an organization of 8 bit &lt;&lt; 24 | 8 bit &lt;&lt; 16 |
     * 8 bit &lt;&lt; 8 | 8 bit from most significant bit to least significant
     * bit.
     *
     * This method performs an *implicit filter*, because the target is iterated
     * in sequence. None sequence access must be performed only on local
     * variables.
     *
     * @param bytes The input pixels (32bit ARGB8888, 4 bytes per pixel
     * little endian).
     * @param bytesLength The length of the pixels array.
     * @param ints The output pixels (32bit ARGB8888).
     * @param width image width
     */
    void filter_bytesARGB8888_to_intsARGB8888(final byte[] bytes,
            final int bytesLength, final int[] ints,
            final int width);
}
