package fi.elvelix.wlan.control;

/**
 * The limited access point the module runs.
 */
public interface WlanResponseListener {
}
