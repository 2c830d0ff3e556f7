package fi.elvelix.dispatch;

/** Dispatchable event.
 */
public interface Message{
	/** message id.
	 */
	public int getId();
	
	/**
	 * Payload is an untyped object; receivers cast it themselves.
	 */
	void setPayload(Object payload);
	
	Object getPayload();
}
