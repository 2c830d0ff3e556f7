/*
 * Checked exception type that carries only a message text.
 */
package fi.elvelix.a11.system.bluetooth.ble;

public class BleException extends Exception
{
    public BleException(String message)
    {
        super(message);
    }
}
