/*
 * Callback that receives a string message.
 */
package fi.elvelix.ble.listener;

public interface StringListener {
	public void onString(String s);
}
