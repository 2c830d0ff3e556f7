/*
 * Contract for a coprocessor link that is also an event Dispatcher: it can be started and shut
 * down, polled for general status, given a connection, sent commands and asked to run two-phase
 * reads.
 */
package fi.elvelix.cop;

import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;
import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;
import fi.elvelix.a.a.error.Filter;
import fi.elvelix.dispatch.Dispatcher;

import java.io.IOException;

public interface Channel extends Dispatcher {

	void start();

	void shutdown();

	ICopGeneralStatus poll() throws IOException;

	boolean isReady();

	void setConnection(Filter f) throws IOException;
	
	void send(ICopCommand payload) throws IOException;
	ICopV1Command execute(ICopV1TwoPhaseReadCommand command) throws IOException;
}
