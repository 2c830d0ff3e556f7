package fi.elvelix.a1.system.at;

public interface IAtSender {
	
	/**
	 * Executes AT commands string. Notice return value by atsender might not be
	 * all argument needed by callers.
	 *
	 * @param at
	 *            AT command to be executed
	 * @return Return value
	 */
	public String sendAt(String at) throws IllegalArgumentException;
	
	/**
	 * Returns one response per command, in the same order.
	 */
	public String[] sendAt(String s[]);
	
	/**
	 * Returns immediately. The listener receives the response later.
	 */
	public void sendAt(String at, IAtResponseListener l) throws IllegalArgumentException;
	
	/**
	 * Aborts the pending command.
	 */
	public void cancel() throws IllegalStateException;
	
	/**
	 * Returns latest AT-command or an empty string.
	 * Used at COP timeout resets, i.e. when AT command from this
	 * AT sender has not returned for too long time.
	 *
	 * @return A string: last AT command or an empty string
	 */
	public String getLatestCommand();

	/**
	 * Sets max time to wait for AT responses before a pending command is cancelled.
	 *
	 * @param cancelTimeout - max time in milliseconds
	 */
	public void setCancelTimeout(int cancelTimeout);

	/**
	 * @return The time after which a pending command is cancelled on the next send.
	 */
	public long getExpirationTime();
	 
}
