package fi.elvelix.aseries.system.internal;

/**
 * Receives proactive messages for command types it was registered for through
 * IResponseReader.addListener.
 */
public interface ISerialListener
{
    /**
     * Pass incoming data for a specific command type that was previously registered for this listener
     * @param data Data to be handled
     */
    public void handleProactiveMessage(byte[] data);
}
