/*
 * Receives the response text of an AT command sent asynchronously.
 */
package fi.elvelix.a1.system.at;

public interface IAtResponseListener {

	public void ATResponse(String s);
}
