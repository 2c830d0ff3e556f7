/*
 * Tracks iButton login state between reads, dispatches each accepted read as Event 11 through the
 * given Dispatcher and keeps the last dispatched read in last. A login with a different ID while
 * last is still logged in is preceded by a logout built from a copy of last with bit 0x04 of byte
 * 2 cleared. sendInit sends two packets through a Channel; the second is built from the third byte
 * of the first reply with bit 0x20 set.
 */
package fi.elvelix.cop;

import fi.elvelix.a1.system.cop.commands.ICopIButtonRead;
import fi.elvelix.a1.system.cop.commands.CopIButtonRead;
import fi.elvelix.dispatch.Dispatcher;
import fi.elvelix.dispatch.Event;

public final class IButtonHandler {
	/**
	 * A read whose ID equals this six-byte array, or whose family code is 0, counts as invalid.
	 */
	private static final byte[] EMPTY_ID = new byte[6];
	private Dispatcher dispatcher;
	private ICopIButtonRead last;
	/**
	 * Set when an invalid login read arrives while last is logged in. A later logged-out invalid
	 * read then reuses last's data instead.
	 */
	private boolean wasInvalid;

	public IButtonHandler(final Dispatcher dispatcher) {
		this.last = new CopIButtonRead();
		this.dispatcher = dispatcher;
	}

	/**
	 * Returns true only for an invalid read reporting login while last is logged out. Every other
	 * path either returns false without dispatching, or dispatches Event 11, clears wasInvalid,
	 * stores the read as last and returns false.
	 */
	public final boolean handle(ICopIButtonRead button, final boolean stopDispatch) {
		if (button.getLoginStatus()) {
			final boolean b = button.arraysEqual(button.getIdentification(), IButtonHandler.EMPTY_ID)
					|| button.getFamilyCode() == 0;
			if (b) {
				System.out.println("IBUTTON INVALID");
				if (!this.last.getLoginStatus()) return true;
				this.wasInvalid = true;
				return false;
			}
			if (this.last.getLoginStatus()) {
				System.out.println("IBUTTON LOGIN");
				if (!button.arraysEqual(this.last.getIdentification(), button.getIdentification())) {
					System.out.println("IBUTTON DO LOGOUT BEFORE LOGIN");
					final ICopIButtonRead copyOf = copyOf(this.last);
					final byte[] data = copyOf.getBuffer();
					// Clearing bit 0x04 of byte 2 in the copy gives the logout the log line
					// announces. The 40 ms pause separates it from the login dispatched next.
					data[2] = (byte)(data[2] & 0xFFFFFFFB);
					final Event event = new Event(11);
					event.setPayload(copyOf);
					this.dispatcher.dispatch(event);
					try {
						Thread.sleep(40L);
					}
					catch (Exception ex) {}
				}
				else if (!stopDispatch) {
					return false;
				}
			}
		}
		else {
			final boolean b = button.arraysEqual(button.getIdentification(), IButtonHandler.EMPTY_ID)
					|| button.getFamilyCode() == 0;
			// A logged-out invalid read after an invalid login is replaced by a copy of last with
			// bit 0x04 of byte 2 cleared and bytes 14 to 17 taken from the new read.
			if (b && this.wasInvalid) {
				final ICopIButtonRead copyOf = copyOf(this.last);
				final byte[] data = copyOf.getBuffer();
				data[2] &= 0xFFFFFFFB;
				System.arraycopy(button.getBuffer(), 14, copyOf.getBuffer(), 14, 4);
				button = copyOf;
			}
		}
		System.out.println("IBUTTON LOGIN DISPATCH");
		final Event event = new Event(11);
		event.setPayload(button);
		this.dispatcher.dispatch(event);
		this.wasInvalid = false;
		this.last = button;
		return false;
	}

	/**
	 * The buffer is copied, so edits to the copy do not change the stored last read.
	 */
	private static ICopIButtonRead copyOf(final ICopIButtonRead button) {
		final byte[] data = button.getBuffer();
		final byte[] array = new byte[data.length];
		System.arraycopy(data, 0, array, 0, data.length);
		final CopIButtonRead copy = new CopIButtonRead();
		copy.setBuffer(array);
		return copy;
	}

	public static void sendInit(final Channel channel) {
		try {
			final Packet packet = new Packet(new byte[] { 65, 0, 0 }, true);
			channel.send(packet);
			packet.setBuffer(new byte[] { 64, (byte)(packet.getBuffer()[2] | 0x20) });
			channel.send(packet);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
