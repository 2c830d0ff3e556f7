package fi.elvelix.device.control;

import fi.elvelix.aseries.system.configure.IConfiguration;

/**
 * Operations on one IO configuration block: configuration source, comparison, function flags,
 * finalizing, item count and parameters.
 */
public interface Controller {
	public abstract void setConfiguration(IConfiguration cfg);

	public abstract boolean compare(boolean write);

	public abstract void enableConfigurationFunction(int index, boolean on);

	public abstract boolean finalize(boolean activate);

	public abstract void readCurrentSettings();

	public abstract void setNumberOfConfigurationItems(int numberOfItems);

	public abstract void setParameter(int position, int value);
}
