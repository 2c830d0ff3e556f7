/*
 * An IoContext that can be started and given a ByteStatusReader callback.
 */
package fi.elvelix.gpio;

import fi.elvelix.iomgr.IoContext;
import fi.elvelix.modem.command.ByteStatusReader;

import java.io.IOException;

public interface InputOutputPort extends IoContext {
	void start() throws IOException;
	
	void setCallback(ByteStatusReader bsr);
}
