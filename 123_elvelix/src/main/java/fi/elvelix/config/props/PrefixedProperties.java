package fi.elvelix.config.props;

import java.util.Enumeration;

/**
 * A property source view that prepends a prefix to every key;
 * it may also be enumerated.
 */

public final class PrefixedProperties implements PropertySource {
    String prefix;
    PropertySource source; 
    
    
    public final String get(String key) {
        // Both prefix and source must be set first; a null prefix gives keys starting with "null".
        return source.get(prefix + key);
    }
    
    public final void put(String key, String value) {
        source.put(prefix + key, value);
    }
    public final Enumeration keys() {
        Enumeration s = source.keys();
        return new PrefixedEnumeration(this, s, prefix);
    }
    
}
