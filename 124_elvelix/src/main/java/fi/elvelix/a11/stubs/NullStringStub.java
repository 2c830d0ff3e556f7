/*
 * Object whose toString returns null instead of any text.
 */
package fi.elvelix.a11.stubs;

public final class NullStringStub {
	public final String toString() {
		return null;
	}
}
