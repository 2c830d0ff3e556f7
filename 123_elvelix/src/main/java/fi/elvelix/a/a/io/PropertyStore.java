package fi.elvelix.a.a.io;

/**
 * Named string values.
 */
public interface PropertyStore {

	String get(String key);

	void put(String key, String value);
}
