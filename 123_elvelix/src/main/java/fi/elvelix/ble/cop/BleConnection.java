/*
 * Transport contract that BleCopInterfaceImpl drives: start and stop, openPort and closePort, raw
 * command writes, resetResponse before each command, and setListener naming the BleCopInterface
 * that receives replies.
 */
package fi.elvelix.ble.cop;

import fi.elvelix.ble.listener.DataListener;
import fi.elvelix.ble.listener.ErrorListener;
import fi.elvelix.dispatch.Listener;

import java.io.IOException;

public interface BleConnection extends Listener, DataListener, ErrorListener
{

    public abstract void start() throws IOException;

    public abstract void stop();

    public abstract void openPort() throws IOException;

    public abstract void closePort() throws IOException;

    public abstract void write(String s) throws IOException;

    public abstract void setListener(BleCopInterface obj);

    public abstract void resetResponse();
}
