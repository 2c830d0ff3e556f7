/*
 * Error that BleCopInterfaceImpl throws, carrying a message with the module's reply.
 */
package fi.elvelix.ble.cop;

import fi.elvelix.ble.BleException;

public final class BleCopException extends BleException
{

    public BleCopException(String s)
    {
        super(s);
    }
}
