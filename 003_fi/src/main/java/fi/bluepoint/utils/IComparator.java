package fi.bluepoint.utils;

/**
 * Orders two objects: negative when first comes before second, 0 when equal, positive after.
 */
public interface IComparator {

	/**
	 * Only the sign of the result, or zero, is used by OrderedQueue.
	 */
	long compare(Object first, Object second) throws ClassCastException;
}
