/*
 * Holds one owner's values in a local PropertyTable under keys without the owner's name prefix, so
 * "io.powBoost" is kept as "powBoost". loadFrom copies the matching keys of a source into the
 * table, and get accepts both short and full keys. put stores the value locally and then hands the
 * short key to the PropertyManager, which adds the name back when it writes to its defaults and
 * listener.
 */
package fi.elvelix.config.props;

import fi.elvelix.a.a.io.PropertyTable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A named property set owned by a {@link PropertyManager}.
 * Changes are passed back to the manager.
 */
public final class PropertySet implements PropertyOwner {
    private PropertyManager manager;
    private PropertyTable store;
    private String name;
    private String separator = ".";
    /**
     * Holds the IoConfig objects registered through addListener; null ones are skipped.
     */
    private Vector listeners = new Vector();

    public PropertySet(String name, PropertyManager manager) {
        store = new PropertyTable();
        this.manager = manager;
        this.name = name;
    }

    public final void loadFrom(PropertySource source) {
        PropertySet owner = this;
        PropertySource from = source;
        
        // Keys are checked by the name plus separator, so a set named "io" takes only keys of "io.".
        Enumeration e = from.keys();
        // offs is the length of the name plus the separator, for example 3 for "io", and is used
        // to cut that prefix off each matching key.
        int offs = 0;
        if (owner.name != null) {
            offs = owner.name.length() + owner.separator.length();
        }
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            // only use these keys that direct to this owner
            if (!key.startsWith(owner.name + owner.separator)) continue;
            String value = from.get(key);
            // Keys the source lists without a value are skipped rather than stored as null.
            if (value == null) continue;
            key = key.substring(offs);
            
            owner.store.get(key);
            owner.store.put(key, value);
        }
    }
    
    public final String getName() {
        return name;
    }
    
    public final String get(String key) {
        String value = store.get(key);
        // When the key as given is not found, it is retried with the prefix removed, so
        // get("io.in1.setting.1") finds a value stored as "in1.setting.1".
        if (value == null) {
            String sep = separator;
            String name = this.name;
            String prefix = name + sep;
            if (key.startsWith(prefix)) {
                value = store.get(key.substring(this.name.length() + separator.length()));
            }
        }
        return value;
    }
    
    public final void put(String key, String value) {
        String sep = separator;
        String name = this.name;
        String prefix = name + sep;
        // Full keys are shortened before storing, so the same value is not kept under two keys.
        if (key.startsWith(prefix)) {
            key = key.substring(this.name.length() + separator.length());
        }
        store.put(key, value);
        // The manager receives the short key; setValueAndNotify adds the name back for its
        // defaults and listener, so "powBoost" becomes "io.powBoost".
        if (manager != null) manager.setValueAndNotify(this.name, key, value, true);
    }
    
    public final String toString() {
        return name + " props:\n" + store.toString();
    }

    public final void addListener(IoConfig listener) {
        if (listener != null)
            listeners.addElement(listener);
    }
}
