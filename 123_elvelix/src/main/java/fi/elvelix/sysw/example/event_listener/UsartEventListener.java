package fi.elvelix.sysw.example.event_listener;

import fi.elvelix.dispatch.Listener;
import fi.elvelix.dispatch.Message;
import org.apache.commons.logging.Log;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An {@link Listener} implementation for showing how to listen to USART-hardware events. 
 */
public final class UsartEventListener implements Listener {
    /**
     * Streams are filled in by EventListenerTask before the listener is registered; until then
     * every input field is null.
     */
    SerialPorts ports;
    /**
     * A log stream to write events to.
     */
    private Log logger;

    /**
     * Create a new listener.
     * 
     * @param log
     *            log stream to write to
     */
    public UsartEventListener(Log log) {
        this.logger = log;
        ports = new SerialPorts();
    }

    /*
     * (non-Javadoc)
     * 
     * @see fi.elvelix.sysw.api.event.Listener#onEvent(fi.elvelix.dispatch.Message)
     */
    public final void onEvent(Message msg) {
        try {
            // Only these four message ids are handled; each maps to a USART index 0-3, and any
            // other id is ignored silently.
            switch (msg.getId()) {
                case 14:
                    this.readUsart(0);
                    break;
                case 15:
                    this.readUsart(1);
                    break;
                case 33:
                    this.readUsart(2);
                    break;
                case 41:
                    this.readUsart(3);
                    break;
            }
        } catch (IOException e) {
            // A read failure is logged and swallowed so one bad port does not stop the listener
            // from receiving later events.
            this.logger.error(new StringBuffer("Exception while handling event: ").append(e.getMessage()).toString());
        }
    }

    /**
     * Read from the USART/COM port the amount of bytes that are available to read. Log the number of bytes read to
     * {@link Log}.
     * 
     * @param port
     *            USART index 0-3
     * @throws IOException
     *             if there are problems with the input stream.
     */
    private void readUsart(int port) throws IOException {
        // USART index 0-3 maps to COM2-COM5
        int comPort = port + 2;
        DataInputStream stream;
        switch (comPort) {
            case 2:
                stream = ports.input2;
                break;
            case 3:
                stream = ports.input3;
                break;
            case 4:
                stream = ports.input4;
                break;
            case 5:
                stream = ports.input5;
                break;
            default:
                // Unreachable for the four handled ids, which give COM 2-5; any other index fails
                // here before a stream is touched.
                throw new IllegalArgumentException(new StringBuffer("Bad USART port number ").append(comPort).toString());
        }
        // Reads only what is already buffered; when nothing is available the array is empty and
        // zero bytes are logged.
        byte[] data = new byte[stream.available()];
        stream.read(data);
        this.logger.info(new StringBuffer("Read ").append(data.length).append(" bytes from USART").append(port).append("/COM")
            .append(comPort).toString());
    }
}
