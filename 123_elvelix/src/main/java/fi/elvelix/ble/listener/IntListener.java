/*
 * Callback that receives an integer event value.
 */
package fi.elvelix.ble.listener;

public interface IntListener {
	public void onInt(int i);
}
