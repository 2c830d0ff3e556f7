package fi.elvelix.atcommand.session;

import fi.elvelix.a1.system.utils.IExecuteInt;

/**
 * Sends a list of AT commands through a session and keeps the responses.
 */
public final class ByteUtils implements IExecuteInt {

	public final String[] commands;

	public String[] responses;

	public final AtCommandApi api;

	/** Set once the commands have been sent. */
	public volatile boolean ready;

	/** Closes the session after the commands have been sent. */
	public boolean reportResult;

	public ByteUtils(String[] commands, AtCommandApi api) {
		this.commands = commands;
		this.api = api;
		// One slot per command. Sending all commands replaces this array with the session's
		// result.
		this.responses = new String[commands.length];
	}

	/**
	 * Sends all commands when index is negative, else the one at index.
	 */
	public void execute(int index) {
		try {
			if (index < 0) {
				responses = api.sendCommands(commands);
			} else if (index < commands.length) {
				responses[index] = api.sendCommand(commands[index]);
			}
			// ready stays false when sending throws. The exception is only printed.
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The session is closed even when sending failed.
			if (reportResult) {
				api.close();
			}
		}
	}
}
