package com.sun.jme.emulator.generic.colorfiltering;

/** 
 * Creates instances of {@link Filter} interface. Implementations are not public by intent.
 * 
 */
public class FilterFactory {

  /**
   * Create filter for a given color configuration.
   * 
   * @param isColor Use color settings (true) or fallback to grayscale (false)
   * @param colors The maximum number of colors for the filter.
   *          Its value is a positive power of 2.
   * @param dithering Use dithering (true) or not (false)
   * @return necessary filter (<code>NullFilter</code> if no filtering needed)
   */
  public static Filter createFilter(boolean isColor, int colors, boolean dithering) {
    // Color below 8 falls through to NullFilter, as it cannot give at least one bit per channel.
    if (isColor) {
      if (colors >= 8) {
        return dithering ? new DitheringColorFilter(colors) : new LimitedColorFilter(colors);
      }
    } else {
      // Fewer than 2 gray shades also falls through to NullFilter.
      if (colors >= 2) {
        return dithering ? new DitheringGrayscaleFilter(colors) : new GrayscaleFilter(colors);
      }
    }
    return new NullFilter();
  }
}
