/*
 * Maps event IDs 54 to 60 to fixed debug messages about access point search, connection,
 * disconnection and lost connection, and about the module turning on, off or being reset; any
 * other ID is ignored.
 */
package fi.elvelix.sysw.examples;

import fi.elvelix.a1.api.event.Event;
import fi.elvelix.a1.api.event.EventListener;

final class WlanEventHandler implements EventListener {

	private final SyswExampleImlet imlet;

    private WlanEventHandler(SyswExampleImlet imlet) {
	    this.imlet = imlet;
    }

    public final void onEvent(Event event) {
        switch(event.getId()) {
        case 54:
            SyswExampleImlet.getLogger(this.imlet).debug("Searching for access points");
            break;
        case 55:
            SyswExampleImlet.getLogger(this.imlet).debug("Connected to wlan access point");
            break;
        case 56:
            SyswExampleImlet.getLogger(this.imlet).debug("Disconnected from a wlan access point");
            break;
        case 57:
            SyswExampleImlet.getLogger(this.imlet).debug("Wlan access point connection lost");
            break;
        case 58:
            SyswExampleImlet.getLogger(this.imlet).debug("Wlan module ON");
            break;
        case 59:
            SyswExampleImlet.getLogger(this.imlet).debug("Wlan module OFF");
            break;
        case 60:
            SyswExampleImlet.getLogger(this.imlet).debug("Wlan module reseted");
        }

    }

    /**
     * Package-visible constructor; the byte argument is ignored and it only delegates to the
     * private one.
     */
    WlanEventHandler(SyswExampleImlet imlet, byte unused) {
        this(imlet);
    }
}
