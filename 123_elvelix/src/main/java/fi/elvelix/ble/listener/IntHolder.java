package fi.elvelix.ble.listener;

/** Mutable integer value holder */
public final class IntHolder {
	public int value;
	public IntHolder() {
		value = 0;
	}
	
	/**
	 * Decimal text of the value, as sent by setListenerFlags.
	 */
	public final String toString() {
		return Integer.toString(value);
	}
}
