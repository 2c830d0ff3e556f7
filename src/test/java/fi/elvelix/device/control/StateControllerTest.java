/*
 * Feeds StateController one parsed input read through a dispatcher that only records events, then
 * checks the ignition event's byte payload after a later checkIgn call.
 */
package fi.elvelix.device.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fi.elvelix.a1.system.cop.CopStatus;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.IEventFilter;
import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a11.commands.OutputStatusCommand;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The IO state kept from the COP's input reads. */
class StateControllerTest {

	@Test
	void anIgnitionEventKeepsThePayloadItWasPostedWith() {
		List<IEvent> posted = new ArrayList<IEvent>();
		CopStatus status = new CopStatus();
		// Starting from a valid ignition-off status makes the read's ignition on a change, so an
		// event is posted.
		status.isIgnValid = true;
		status.statusIgn = false;
		StateController state = new StateController(status, new IEventDispatcher() {
			public void dispatchEvent(IEvent event) {
				posted.add(event);
			}

			public void addEventListener(Object listenerKey, IEventListener target) {
			}

			public void removeEventListener(Object listenerKey) {
			}

			public void removeAllEventListeners() {
			}

			public void setDelay(boolean doDelay) {
			}

			public void setFilter(IEventFilter filter) {
			}
		}, null);
		// Input read: ignition on, no inputs, no transitions, outputs 1 and 2 off.
		OutputStatusCommand read = new OutputStatusCommand();
		read.parseResponse(new byte[] { 1, 0, 0, 2, 0, 2, 2, 1, 0, 2, 0 });
		state.updateIoStatus(read);
		assertEquals(7, posted.get(0).getEventType());
		byte[] ignitionOn = (byte[]) posted.get(0).getDataObject();
		// checkIgn(null, false) runs before the payload is checked, so the array posted with event
		// type 7 must still start with 0x80 afterwards.
		state.checkIgn(null, false);
		assertEquals((byte) 0x80, ignitionOn[0]);
	}
}
