package fi.elvelix.wlan;

/**
 * Keeps track of the TCP sequence counters for one connection.
 */
final class TcpWindow {
	/**
	 * Initial sequence number received from the client.
	 */
	int remoteWindow;
	
	/**
	 * How many bytes we have sent to client, total, from start.
	 */
	int bytesSent;
	
	/**
	 * How many bytes received from the client have been written to the network.
	 */
	int bytesWritten;
	
	/**
	 * Add bytes of data sent to the ip stack.
	 */
	public final void addSent(int windowTotal) {
		// Negative values rewind the count for re-sending.
		this.bytesSent += windowTotal;
	}
	
	/**
	 * The next sequence number expected from the client.
	 */
	public final int windowSize() {
		// Initial client sequence plus one plus the bytes written; with 1000 and 50 written, 1051.
		return remoteWindow + 1 + bytesWritten;
	}
}
