package fi.elvelix.dispatch;

/**	Dispatchable event listener.
 */
public interface Listener{
	/** Invoked when the event takes place.
	 */
	void onEvent(Message e);
}
