/*
 * Marker interface with no methods; WlanManager types module objects as it.
 */
package fi.elvelix.wlan;

public interface Handle {
}
