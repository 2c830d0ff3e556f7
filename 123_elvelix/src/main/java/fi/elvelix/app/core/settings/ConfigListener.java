package fi.elvelix.app.core.settings;

import fi.elvelix.config.props.PropertyOwner;

/**
 * A group of IO settings (pins and parameters) kept in step with the device and the properties.
 */
public interface ConfigListener {

	void load(PropertyOwner properties);

	/** True when the local values differ from the device; with commit the device values are taken. */
	boolean update(boolean commit);

	/**
	 * Changes local values only; save sends the pending ones to the device.
	 */
	void setPin(int pin, boolean value);

	void setParameter(int parameter, int value);

	void setPinCount(int pins);

	/** Sends pending values; with update also stores them in the properties. True when the device matches. */
	boolean save(boolean update);

	/** Reads the current values from the device. */
	void reset();
}
