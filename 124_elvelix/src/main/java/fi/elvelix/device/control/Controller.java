package fi.elvelix.device.control;

import fi.elvelix.aseries.system.configure.IConfiguration;

/**
 * Operations for driving a controller: message sending, flags, bits, channel and range selection.
 */
public interface Controller {
	public abstract void sendMessage(IConfiguration cfg);

	public abstract boolean updateFlag(boolean toggle);

	public abstract void setBit(int index, boolean on);

	public abstract boolean toggleFlag(boolean toggle);

	public abstract void reset();

	public abstract void selectChannel(int chan);

	public abstract void setRange(int low, int high);
}
