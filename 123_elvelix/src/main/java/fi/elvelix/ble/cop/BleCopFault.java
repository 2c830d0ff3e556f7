/*
 * A BleException subtype that only passes its message to the superclass.
 */
package fi.elvelix.ble.cop;

import fi.elvelix.ble.BleException;

public final class BleCopFault extends BleException {

    public BleCopFault(String message) {
        super(message);
    }

}
