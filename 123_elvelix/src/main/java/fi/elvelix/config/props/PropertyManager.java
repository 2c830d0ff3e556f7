package fi.elvelix.config.props;

import fi.elvelix.config.props.PropertySource;
import fi.elvelix.a.a.io.FileProperties;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Generic config manager. Keeps property sources by name below a common root,
 * a default store, optional overrides and an optional data listener.
 * <p>
 * Owners created by {@link #getOwner(String)} are loaded from a chain of
 * sources; values are looked up from the last added source first:
 * <ul>
 * <li> the data listener ({@link PropertySource}), if there is one
 * <li> the overrides, with the root as key prefix
 * <li> the default store
 * <li> the property source stored for the owner's name
 * </ul>
 */
public class PropertyManager implements PropertyOwner {

    /**
     * Property sources by name, root stripped.
     */
    Hashtable values = new Hashtable();
    
    /**
     * Owners created by {@link #getOwner(String)}, by name.
     */
    Hashtable owners = new Hashtable();

    /**
	 * property-keys in this manager start with this prefix
     */
    String root;

	/**
	 * Configured data listener.
	 */
	PropertySource listener;

	/**
	 * Default store; every value set through this manager is also written here.
	 */
	PropertySource defaults;

	/**
	 * Override values, read with the root as key prefix.
	 */
	PropertySource overrides;

	/**
	 * Adds the values of a source for the given prefix.
	 * If the prefix is empty after stripping the root, the values are copied to the defaults.
	 */
	public void putSource(String prefix, PropertySource source, boolean update) {
		if (update && listener != null)
			publish(prefix, source);

		// Sources with no name below the root go to the defaults; a source
		// replacing an earlier one takes over the earlier values.
		PropertySource old;
		String fixed = stripRoot(prefix);
		if (fixed == null || fixed.length() <= 0) {
			// An empty name below the root copies into the defaults, not into the named map.
			copyAll(source, defaults, "");
		} else if ((old = (PropertySource) values.put(fixed, source)) != null) {
			// The replacing source receives the replaced one's values, overwriting its own keys
			// that share a name.
			copyAll(old, source, "");
		}
	}

	/**
	 * Stores the value in the named source (if there is one), forwards it to the listener
	 * if requested, and writes it to the defaults.
	 */
	public void setValueAndNotify(String id, String key, String val, boolean listenerUpdate) {
		String fixed = key;
		// Keys already starting with the id are not prefixed again; a null id leaves the key
		// unchanged.
		if (id != null && !key.startsWith(id)) {
			fixed = id + "." + key;
		}

		// Put values to local store if the id is live
		if (id != null && !"".equals(id) && values.get(id) != null) {
			PropertySource tmp = (PropertySource) values.get(id);
			tmp.put(key, val);
		}

		// Put values to general data listener, if needed
		if (listenerUpdate)
			forward(fixed, val);

		defaults.put(fixed, val);
	}

	/**
	 * @param root hierachy identifier for most of these keys
	 */
	public PropertyManager(String root) {
		this.root = root;
		FileProperties fp = new FileProperties(null, null, null);
		defaults = fp;
	}

	/** copies all values from a readable store to a target, with a prefix */
	static void copyAll(PropertySource ps, PropertySource bases, String prefix) {
		Enumeration keys = ps.keys();
		String key = null, value = null, scratch = null;

		prefix = (prefix == null) ? "" : prefix;
		// A non-empty prefix gains a dot, e.g. "io" and "x" become "io.x".
		prefix = ("".equals(prefix)) ? "" : prefix + ".";
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			// Null keys are skipped after both stores are printed.
			if (key == null) {
				System.out.println(ps.toString());
				System.out.println(bases.toString());
				continue;
			}
			value = ps.get(key);
			scratch = prefix + key;
			bases.put(scratch, value);
		}
	}

	/**
	 * Strips our root from the beginning of the name.
	 */
	String stripRoot(String name) {
		if (name == null)
			return null;
		else if (root == null)
			return name;
		else if (name.startsWith(root))
			name = name.substring(root.length());
		// A leading dot is removed even when the root did not match.
		if (name.startsWith("."))
			name = name.substring(1);
		return name;
	}

	public void refresh() {
		Enumeration owners = this.owners.elements();
		while (owners.hasMoreElements()) {
			PropertyOwner ob = (PropertyOwner) owners.nextElement();
			applyOwner(ob.getName(), ob);
		}
	}

	/**
	 * Loads the owner from the chain of the named source, the defaults,
	 * the overrides and the listener.
	 */
	void applyOwner(String name, PropertyOwner owner) {
		if (owner == null) return;
		PropertyChain source = new PropertyChain(this);
		PropertySource loc = null;

		// Added first, so it has lowest priority; the chain searches from the last source added.
		if (name != null && (loc = (PropertySource) values.get(name)) != null) {
			source.addSource(loc);
		}
		if (defaults != null) {
			source.addSource(defaults);
		}
		if (overrides != null) {
			PrefixedProperties prefixed = new PrefixedProperties();
			// With a null root the overrides are read by their own keys.
			prefixed.prefix = "";
			if (root != null) {
				prefixed.prefix = root + ".";
			}
			prefixed.source = overrides;
			source.addSource(prefixed);
		}
		if (listener != null) {
			source.addSource(listener);
		}

		// Writes through this chain go to its last source, the listener when one is set.
		owner.loadFrom(source);
	}

	/** returns the owner for the name, creating it if needed */
	public PropertyOwner getOwner(String name) {
		PropertyOwner data = (PropertyOwner) owners.get(name);
		if (data == null) {
			data = new PropertySet(name, this);
			// Owners are cached, so loadFrom reloads the same instances through refresh.
			owners.put(name, data);
		}
		return data;
	}

	void forward(String key, String value) {
		if (listener != null) listener.put(key, value);
	}

	/**
	 * Puts all values from the property source to the listener
	 * @param prefix if this is not null and not empty, it prefixes every key
	 */
	void publish(String prefix, PropertySource data) {
		copyAll(data, listener, prefix);
	}

	public void setListener(PropertySource listener_) {
		assignListener(listener_);
	}

	void assignListener(PropertySource data) {
		listener = data;
	}

	/**
	 * Sets the overrides and reloads all owners.
	 */
	public void loadFrom(PropertySource source) {
		overrides = source;
		refresh();
	}

	public String getName() {
		return root;
	}

	/**
	 * returns the stored propery value from the listener if one is set,
	 * otherwise from the default store
	 */
	public String get(String key) {
	if (listener != null) {
        String value = null;
		// With a listener set, the defaults are never consulted, even when the listener has no
		// value.
		value = listener.get(key);
        return value;
	} else
		return defaults.get(key);
	}

	/**
	 * Simply calls {@link #setValueAndNotify(String, String, String, boolean)}, with explicit 'true'
	 * for setting the properties given to this manager
	 */
	public void put(String key, String value) {
        setValueAndNotify(null, key, value,  true);
	}

    public void addListener(IoConfig config) {
    }


}
