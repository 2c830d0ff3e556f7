package fi.elvelix.config.props;

import fi.elvelix.a.a.io.PropertyStore;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Composition of stores.
 */
final class PropertyChain implements PropertySource {
    private Vector sources = new Vector();
    
    PropertyChain(PropertyManager manager) {}

    /**
	 * Returns the combined key list of all sources.
	 */
	public final Enumeration keys() {
		// Keys present in several sources appear once; the stored values are ignored, only the
		// keys are returned.
		Hashtable comb = new Hashtable();

		String key = null;
		Object value = null;
		for ( int i = 0; i < sources.size(); i++) {
			PropertySource source = (PropertySource)sources.elementAt(i);
			PropertyStore data = source;
			Enumeration keys = source.keys();
			while (keys != null && keys.hasMoreElements()) {
				key = (String)keys.nextElement();
				// A null value would make Hashtable.put throw, so every listed key must have a
				// value.
				value = data.get(key);
				comb.put(key, value);
			}
		}
		return comb.keys();
	}

	public final void addSource(PropertySource source_) {
		sources.addElement(source_);
	}

    /** finds the value from the last added source that has one */
	public final String get(String key) {
		String value = null;
		int order = 0;
		// fall back
		for (order = sources.size() - 1; order >= 0; order--) {
			PropertySource source = (PropertySource) sources.elementAt(order);
			value = source.get(key);
			if (value != null)
				break;
		}
		return value;
	}

    /**
     * Fails on an empty chain, because there is no last source to write to.
     */
    public final void put(String key, String value) {
        // writes go to the last added source, which is searched first
        ((PropertySource)sources.elementAt(sources.size() -1 )).put(key, value);
    }

}
