/*
 * Reads A/D channels through a command driver: single channels, every channel at once, per-channel
 * reset flags and containers.
 */
package fi.elvelix.aseries.system.io.ad;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.io.AdInput;

import java.io.IOException;

public interface IAdReader {

	void setCopDriver(ICopDriver copDriver);

	AdReadContainer getAdContainer(int channelNumber);

	void setReset(int channelNumber, boolean reset);

	AdInput[] readAllADs() throws IOException;

	AdInput readAd(int channelNumber, AdInput adInput);
}
