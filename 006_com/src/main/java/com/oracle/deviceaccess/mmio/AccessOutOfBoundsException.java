package com.oracle.deviceaccess.mmio;

/**
 * Thrown when an access does not lie fully inside its raw memory block.
 */
public class AccessOutOfBoundsException extends RuntimeException {
}
