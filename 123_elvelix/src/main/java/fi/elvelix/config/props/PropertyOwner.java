package fi.elvelix.config.props;

import fi.elvelix.a.a.io.PropertyStore;

/**
 * A named property store that loads its values from a property source.
 */
public interface PropertyOwner extends PropertyStore {
    /**
     * A name - possibly an empty string.
     */
    public String getName();
    
    /**
     * Loads the values of this owner from the given source.
     */
    public void loadFrom(PropertySource source);

    /**
     * Registers an io configuration attached to this owner.
     */
    public void addListener(IoConfig listener);
}
