package com.galsatia.io;

/**
 * Observes an ATCommand instance: unsolicited result codes and changes of
 * the V.24 lines RING, DCD, DSR and of the data connection (CONN).
 */
public interface ATCommandListener {

	/**
	 * Called for each unsolicited result code.
	 * @param event the URC line as the module sent it
	 */
	public void ATEvent(String event);

	/**
	 * ATCommand calls this only when RING flipped and the instance was opened with ring set; the
	 * argument is the new state.
	 */
	public void RINGChanged(boolean signalState);

	public void DCDChanged(boolean signalState);

	public void DSRChanged(boolean signalState);

	public void CONNChanged(boolean signalState);
}
