/*
 * Runs on its own thread for one '$E;' event. While holding the owner's event listener map as a
 * lock, it calls onInt with the event number on each listener read from the map by index, from 0
 * up to size minus one.
 */
package fi.elvelix.ble.cop;

import fi.elvelix.ble.listener.IntListener;

final class EventDispatchTask
    implements Runnable
{

    private int eventId;
    private final BleSerialConnection owner;

    public EventDispatchTask(BleSerialConnection serialconnection, int i)
    {
        owner = serialconnection;
        eventId = i;
    }

    public final void run()
    {
        synchronized(BleSerialConnection.getEventListeners(owner))
        {
            for(int i = 0; i < BleSerialConnection.getEventListeners(owner).size(); i++)
            {
                IntListener intlistener = (IntListener)BleSerialConnection.getEventListeners(owner).get(i);
                intlistener.onInt(eventId);
            }

        }
    }
}
