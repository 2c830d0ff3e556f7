package fi.calnovan.collect;

/**
 * RingBuffer is a circular buffer of objects.
 *
 */
public final class RingBuffer {
	/** Ring buffer array. */
	private Object slots[];

	/** The slot of head. */
	private int head;

	/** The slot to put next msg. */
	private int tail;


	/**
	 * @param size number of messages the ringbuffer holds.
	 */
	public RingBuffer(int size) {
		slots = new Object[size];
	} // RingBuffer


	/**
	 * Put msg to the slot after the last one.
	 *
	 * @return <code>false</code> when the ringbuffer is full.
	 */
	public final synchronized boolean offer(Object msg) {
		/* next slot still taken? */
		if (null != slots[tail])
			return false;

		slots[tail++] = msg;

		/* wrap around if necessary */
		if (tail >= slots.length)
			tail = 0;
		return true;
	} // offer

	/**
	 * Poll next message from the ringbuffer or
	 * null of the ringbuffer is empty.
	 *
	 * @return msg next message in ringbuffer or
	 *		<code>null</code> no messages in the ringbuffer.
	 */
	public final synchronized Object poll() {
		// A null head slot means empty, so a stored null cannot be told apart from no message.
		Object msg;

		/* no messages? */
		if (null == (msg = slots[head]))
			return null;

		/* dequeue and return */
		removeHead();
		return msg;
	} // poll


	/**
	 * Remove head.
	 */
	public final void removeHead() {
		/* remove head from the ringbuffer */
		slots[head++] = null;

		/* wrap around if necessary */
		if (head >= slots.length)
			head = 0;
	} // removeHead


	/**
	 * Clear buffer.
	 */
	public final void clear() {
		for (int i = 0; i < slots.length; i++)
			slots[i] = null;

		head = 0;
		tail = 0;
	} // clear

} // RingBuffer
