/*
 * Single predicate deciding whether a data string is accepted.
 */
package fi.elvelix.wlan;

public interface CommandFilter {

	public boolean accepts(final String data);
}
