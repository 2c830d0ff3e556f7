/*
 * Runs on its own thread for one '$M;' line, calling onString with the message text on each
 * StringListener read by index from the owner's message listener map. It holds that map as a lock,
 * so registrations wait until delivery ends.
 */
package fi.elvelix.ble.cop;

import fi.elvelix.ble.listener.StringListener;

final class IncomingMessageTask
    implements Runnable
{

    private String message;
    private final BleSerialConnection owner;

    public IncomingMessageTask(BleSerialConnection serialconnection, String s)
    {
        owner = serialconnection;
        message = s;
    }

    public final void run()
    {
        synchronized(BleSerialConnection.getMessageListeners(owner))
        {
            for(int i = 0; i < BleSerialConnection.getMessageListeners(owner).size(); i++)
            {
                StringListener stringlistener = (StringListener)BleSerialConnection.getMessageListeners(owner).get(i);
                stringlistener.onString(message);
            }

        }
    }
}
