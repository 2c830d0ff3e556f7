/*
 * Reports readiness and returns a Constants object for the transport.
 */
package fi.elvelix.wlan;

import fi.elvelix.a11.constants.Constants;

public interface Link {

	boolean isReady();

	Constants getTransport();
}
