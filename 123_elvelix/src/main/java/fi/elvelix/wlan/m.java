package fi.elvelix.wlan;

/**
 * Thread with an empty run method; its class object is used as a lock.
 */
class m extends Thread {
	/**
	 * The empty body means the thread ends at once when started.
	 */
	public void run() {
	}
}
