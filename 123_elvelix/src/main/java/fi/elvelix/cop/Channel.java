package fi.elvelix.cop;

import fi.elvelix.cop.model.ChannelState;
import fi.elvelix.a.a.error.Filter;
import fi.elvelix.dispatch.Dispatcher;

/**
 * A channel is also a dispatcher, so listeners attach directly to it.
 */
public interface Channel extends Dispatcher {

	void connect();

	void close();

	ChannelState getState();

	boolean isReady();

	void setFilter(Filter f);
	
	void setPayload(Payload2 payload);
	Frame open(FrameSource fs);
}
