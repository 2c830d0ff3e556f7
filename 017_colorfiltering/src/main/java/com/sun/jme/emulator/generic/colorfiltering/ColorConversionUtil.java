package com.sun.jme.emulator.generic.colorfiltering;

/**
 * Utility class for conversion table creation and some mathematical functions.
 *
 */
final class ColorConversionUtil {

  // This class cannot be instantiated 
  private ColorConversionUtil() {
  }

  /**
   * Logarithm of the base 2. Results in the number of bits needed to represent
   * a given value in binary.
   */
  public static int logBase2(final int value) {
    // For a power of two 2^k the result is k, e.g. 8 gives 3; other positive values round down,
    // and 0 or 1 give 0.
    int result = 0;
    int cur = value;
    // A negative value is shifted unsigned until it reaches 1, so any negative input gives 31.
    while (cur > 1 || cur < 0) {
      cur >>>= 1;
      result++;
    }
    return result;
  }

  /**
   * Get the index of the element which represents the element closest to
   * denominator / 2.
   */
  public static int midOffset(final int[] elements,
                              final int denominator) {
    final int mid = denominator / 2;

    int midIndex = 0;
    // Throws ArrayIndexOutOfBoundsException on an empty array; ties keep the lower index because
    // only a strictly smaller distance replaces it.
    int dist = Math.abs(elements[0] - mid);

    // determine the index of the element which represents the mid of a set
    for (int i = 1; i < elements.length; i++) {
      int newDist = Math.abs(elements[i] - mid);
      if (dist > newDist) {
        midIndex = i;
        dist = newDist;

        if(dist == 0) {
            // 0 is the minimum distance
            // ignoring other elements
            break;
        }
      }
    }

    return midIndex;
  }

  /**
   * Create a conversion table which converts between dimensions. Where
   * colors is a value of <code>2 ^ x</code> and bits8Color is a value of
   * <code>2 ^ y</code> where <code>y &lt;= x</code>. In this case the returned
   * array has a length of <code>2 ^ x</code> and containes only
   * <code>2 ^ y</code> unique values.
   */
  public static int[] createConversionTable(final int colors,
                                            final int bits8Color) {
    // Each entry maps a source shade to an 8 bit output value spread evenly over 0..255.
    final int[] result = new int[colors];

    final int maxBit8 = bits8Color - 1;
    final int maxBit8Div2 = maxBit8 / 2;

    // target shade count is higher than source one
    if (colors < bits8Color) {
      // With colors of 1 this divisor is 0 and the division below throws ArithmeticException.
      final int maxColor = colors - 1;
      final int maxColorDiv2 = maxColor / 2;

      for (int i = 0; i < colors; i++) {
        // Rounds i to the nearest of bits8Color levels, then scales that level to 0..255; e.g. 32
        // colors to 4: i=16 gives (48+15)/31=2, then (510+1)/3=170.
        result[i] = ((((i * maxBit8) + maxColorDiv2) / maxColor) * 255 + maxBit8Div2)
                / (maxBit8);
      }

    } // target shade count is less than/equal source one
    else {
      for (int i = 0; i < colors; i++) {
        // Truncates i into bits8Color buckets and scales to 0..255; e.g. 256 to 8: i=200 gives
        // bucket 6, then (1530+3)/7=219.
        result[i] = (((i * bits8Color) / colors) * 255 + maxBit8Div2)
                / maxBit8;
      }
    }

    return result;
  }

  /**
   * Create conversion tables which converts between dimensions. Where
   * <code>colors</code> is a value of <code>2 ^ x</code> and
   * <code>bits8Color</code> is a value of <code>2 ^ y</code> where
   * <code>y &lt;= x</code>. In this case the returned array of tables has a
   * length of <code>2 ^ x</code> and containes only
   * <code>2 ^ y</code>   unique values.
   */
  public static int[][] createConversionTable(final int colors,
                                              final int bits8Color,
                                              final int[] components,
                                              final int denominator) {
    // One table per threshold element, so result[k] is indexed by dither position k and then by
    // source shade.
    final int[][] result = new int[components.length][];
    for (int cur = 0; cur < components.length; cur++) {
      result[cur] = createConversionTable(colors, bits8Color,
              components[cur], denominator);
    }
    return result;
  }

  /**
   * Create a conversion table which converts between dimensions. Where
   * colors is a value of <code>2 ^ x</code> and bits8Color is a value of
   * <code>2 ^ y</code> where <code>y &lt;= x</code>. In this case the returned
   * array has a length of <code>2 ^ x</code> and containes only
   * <code>2 ^ y</code> unique values.
   */
  private static int[] createConversionTable(final int colors,
                                             final int bits8Color,
                                             final int component,
                                             final int denominator) {
    final int[] result = new int[colors];

    final int maxBit8 = bits8Color - 1;
    final int maxBit8Div2 = maxBit8 / 2;

    final int maxColor = colors - 1;
    final int maxBit8Mul = maxBit8 * denominator;
    final int maxColorMulComp = maxColor * component;
    // The threshold is component/denominator of one level step, added before truncation, so higher
    // components round more values up.
    final int maxColorDenTimesMaxColor = maxColor * denominator;

    for (int i = 0; i < colors; i++) {
      // source embedded in 8 bit space
      final int curIniQuotient =
              ((i * maxBit8Mul) + maxColorMulComp)
              / maxColorDenTimesMaxColor;

      // target embedded again in 8 bit space
      final int curIniPixel = maxBit8 == 0
              ? 0 : ((curIniQuotient * 255) + maxBit8Div2) / maxBit8;
      // Level 4 of 7 becomes (4*255+3)/7=146.
      result[i] = curIniPixel;
    }

    return result;
  }
}
