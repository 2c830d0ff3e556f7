package fi.elvelix.config.props;

import fi.elvelix.a.a.io.PropertyStore;

import java.util.Enumeration;

/**
 * A property store whose keys can be enumerated.
 */
public interface PropertySource extends PropertyStore {
    /**
     * Get the key enumeration.
     */
    public Enumeration keys();
    
}
