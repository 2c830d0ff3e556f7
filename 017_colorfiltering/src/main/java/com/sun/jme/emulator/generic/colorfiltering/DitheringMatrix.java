package com.sun.jme.emulator.generic.colorfiltering;

/**
 * Interface for dithering matrices.
 *
 */
public interface DitheringMatrix {
    
    /**
     * @return The matrix elements.
     */
    int[] getElements();

    /**
     * @return The denominator for the elements.
     */
    int getDenominator();

    /**
     * @return The width of the matrix.
     */
    int getWidth();

    /**
     * @return The height of the matrix.
     */
    int getHeight();
}
