package com.galsatia.coap.utils;

public final class NumericUtils {

	private NumericUtils() {}

	/**
	 * Returns an integer with at most a single one-bit, in the position of the
	 * highest-order one-bit in the specified value, or zero if the specified
	 * value has no one-bits in its 2's complement representation, that is, if it
	 * is equal to zero.
	 */
	public static int highestOneBit(int i) {
		// Smears the top one-bit into every lower position, e.g. 0x28 becomes 0x3F, and 0x3F minus
		// 0x1F leaves 0x20.
		i |= (i >> 1);
		i |= (i >> 2);
		i |= (i >> 4);
		i |= (i >> 8);
		i |= (i >> 16);
		return i - (i >>> 1);
	}

	/**
	 * Returns an integer with at most a single one-bit, in the position of the
	 * lowest-order one-bit in the specified value, or zero if the specified
	 * value has no one-bits in its 2's complement representation, that is, if it
	 * is equal to zero.
	 */
	public static int lowestOneBit(int i) {
		// Two's complement negation flips every bit above the lowest one, e.g. 12 & -12 = 4.
		return i & -i;
	}

	/**
	 * Returns the number of zero bits preceding the highest-order
	 * ("leftmost") one-bit in the two's complement binary representation of the
	 * specified int value. Returns 32 if the specified value has no one-bits in
	 * its two's complement representation, in other words if it is equal to
	 * zero.
	 */
	public static int numberOfLeadingZeros(int i) {
		if (i == 0)
			return 32;
		// Binary search by halves; n starts at 1 and the final step subtracts the top bit, e.g. 1
		// gives 31.
		int n = 1;
		if (i >>> 16 == 0) {
			n += 16;
			i <<= 16;
		}
		if (i >>> 24 == 0) {
			n += 8;
			i <<= 8;
		}
		if (i >>> 28 == 0) {
			n += 4;
			i <<= 4;
		}
		if (i >>> 30 == 0) {
			n += 2;
			i <<= 2;
		}
		n -= i >>> 31;
		return n;

	}

	/**
	 * Returns the number of zero bits following the lowest-order ("rightmost")
	 * one-bit in the two's complement binary representation of the specified int
	 * value. Returns 32 if the specified value has no one-bits in its two's
	 * complement representation, in other words if it is equal to zero.
	 */
	public static int numberOfTrailingZeros(int i) {
		int y;
		if (i == 0)
			return 32;
		// Each shift that leaves something nonzero shows the low bits hold a one, so n drops by
		// that width.
		int n = 31;
		y = i << 16;
		if (y != 0) {
			n = n - 16;
			i = y;
		}
		y = i << 8;
		if (y != 0) {
			n = n - 8;
			i = y;
		}
		y = i << 4;
		if (y != 0) {
			n = n - 4;
			i = y;
		}
		y = i << 2;
		if (y != 0) {
			n = n - 2;
			i = y;
		}
		return n - ((i << 1) >>> 31);
	}

	/**
	 * Returns the number of one-bits in the two's complement binary
	 * representation of the specified int value. This function is sometimes
	 * referred to as the population count.
	 */
	public static int bitCount(int i) {
		// Sums bits in 2-, 4- and 8-bit fields in parallel; the result fits in 6 bits, hence the
		// final 0x3f mask.
		i = i - ((i >>> 1) & 0x55555555);
		i = (i & 0x33333333) + ((i >>> 2) & 0x33333333);
		i = (i + (i >>> 4)) & 0x0f0f0f0f;
		i = i + (i >>> 8);
		i = i + (i >>> 16);
		return i & 0x3f;
	}

	/**
	 * Returns the value obtained by rotating the specified int value left by the
	 * specified number of bits. That is, all bits that are shifted off the left
	 * are reintroduced at the right end. The rotation strategy for this function
	 * is symmetric to that for rotateRight except in the sign of the rotation
	 * count.
	 */
	public static int rotateLeft(int i, int distance) {
		// Java masks shift counts to five bits, so -distance acts as 32 - distance and any
		// distance, even negative, works.
		return (i << distance) | (i >>> -distance);
	}

	/**
	 * Returns the value obtained by rotating the specified int value right by
	 * the specified number of bits. That is, all bits that are shifted off the
	 * right are reintroduced at the left end. The rotation strategy for this
	 * function is symmetric to that for rotateLeft except in the sign of the
	 * rotation count. For example, rotateRight(0x000000ff, 8) == 0xff000000.
	 */
	public static int rotateRight(int i, int distance) {
		return (i >>> distance) | (i << -distance);
	}

	/**
	 * Returns the value obtained by reversing the order of the bits in the
	 * two's complement binary representation of the specified int value.
	 */
	public static int reverse(int i) {
		i = (i & 0x55555555) << 1 | (i >>> 1) & 0x55555555;
		i = (i & 0x33333333) << 2 | (i >>> 2) & 0x33333333;
		i = (i & 0x0f0f0f0f) << 4 | (i >>> 4) & 0x0f0f0f0f;
		i = (i << 24) | ((i & 0xff00) << 8) | ((i >>> 8) & 0xff00)
				| (i >>> 24);
		return i;
	}

	/**
	 * Returns the signum function of the specified int value. (The return value
	 * is -1 if the specified value is negative; 0 if the specified value is
	 * zero; and 1 if the specified value is positive.)
	 */
	public static int signum(int i) {
		// Arithmetic shift gives -1 for negatives; -i >>> 31 gives 1 for positives. MIN_VALUE
		// still gives -1.
		return (i >> 31) | (-i >>> 31);
	}

	/**
	 * Returns the value obtained by reversing the order of the bytes in the
	 * specified int value.
	 */
	public static int reverseBytes(int i) {
		return ((i >>> 24)) | ((i >> 8) & 0xFF00) | ((i << 8) & 0xFF0000)
				| ((i << 24));
	}
	
	public static int sum(int a, int b) {
		return a + b;
	}
	
	public static int max(int a, int b) {
		return a > b ? a : b;
	}
	
	public static int min(int a, int b) {
		return a < b ? a : b;
	}
}
