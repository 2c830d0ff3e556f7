/*
 * Single no-argument reset; WlanManager holds its HTTP server as one.
 */
package fi.elvelix.wlan;

public interface Resettable {

    public void reset();
}
