package com.sun.jme.emulator.generic.colorfiltering;

/**
 * 4x4 dithering matrix.
 *
 * This implementation uses the singleton pattern.
 *
 */
public final class FourByFourMatrix implements DitheringMatrix {
   /**
    * The shared elements array is handed out uncopied, so callers must not change it.
    */
   private static final DitheringMatrix INSTANCE = new FourByFourMatrix();

   /**
    * Values 1..16 over a denominator of 17 keep every threshold strictly between 0 and one full
    * step.
    */
   private final int[] elements = { 1, 9, 3, 11,
                                    13, 5, 15, 7,
                                    4, 12, 2, 10,
                                    16, 8, 14, 6 };
   
   /**
    * Width times height must equal the element count and both must be powers of two for the
    * filters' masks.
    */
   private final int denominator = 17;
   private final int width = 4;
   private final int height = 4;

   // Singleton pattern
   private FourByFourMatrix() {}

   /**
    * {@inheritDoc}
    */
   public int[] getElements() {
        return elements;
    }

   /**
    * {@inheritDoc}
    */
   public int getDenominator() {
        return denominator;
    }

   /**
    * {@inheritDoc}
    */
   public int getWidth() {
        return width;
   }

   /**
    * {@inheritDoc}
    */
   public int getHeight() {
       return height;
   }

   /**
    * @return The singleton instance of the matrix
    */
    public static DitheringMatrix getInstance() {
        return INSTANCE;
    }
}
