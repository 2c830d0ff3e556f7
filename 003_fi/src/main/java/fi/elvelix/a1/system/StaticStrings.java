package fi.elvelix.a1.system;

/**
 * Shared constant values for event data and event parameters.
 */
public final class StaticStrings {

	public static final String ZERO = "0";
	public static final String ONE = "1";
	/**
	 * These are distinct objects, so compare them with equals; == fails against other Integer
	 * instances of 0 or 1.
	 */
	public static final Integer INT_OFF = new Integer(0);
	public static final Integer INT_ON = new Integer(1);

	private StaticStrings() {
	}
}
