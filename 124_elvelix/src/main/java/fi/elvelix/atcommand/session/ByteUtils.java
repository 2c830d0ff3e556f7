package fi.elvelix.atcommand.session;

import fi.elvelix.a1.system.utils.IExecuteInt;

/**
 * Sends a list of AT commands through a session and keeps the responses; also sums bytes into
 * an IP checksum.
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
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reportResult) {
				api.close();
			}
		}
	}

	/**
	 * Ones' complement of the ones' complement sum of the 16-bit words of the pseudo header (if
	 * any) followed by data.
	 */
	public static long checksum(byte[] data, byte[] pseudoHeader) {
		long sum = 0;
		byte[][] parts = { pseudoHeader, data };
		int index = 0;
		for (int p = 0; p < parts.length; p++) {
			for (int i = 0; parts[p] != null && i < parts[p].length; i++, index++) {
				sum += (index & 1) == 0 ? (parts[p][i] & 0xff) << 8 : parts[p][i] & 0xff;
			}
		}
		while ((sum >> 16) != 0) {
			sum = (sum & 0xffff) + (sum >> 16);
		}
		return ~sum & 0xffff;
	}
}
