/*
 * Connects the BLE module over a serial port and reads its output on a dedicated thread. onEvent
 * marks data available when message 67 arrives, and run then drains the input with readResponse
 * and splits it into lines for handleLine. handleLine passes '$A', '$N' and completed '$D;'
 * replies to the BleCopInterface given to setListener and logs '$I;' lines. '$E;' events and '$M;'
 * messages go to the listeners registered through setIntListener and setStringListener, each on a
 * new thread. openPort and closePort also send CounterControl messages through the Channel around
 * opening and closing the port.
 */
package fi.elvelix.ble.cop;

import fi.elvelix.ble.listener.IntListener;
import fi.elvelix.ble.listener.StringListener;
import fi.elvelix.cop.cache.message.CounterControl;
import fi.elvelix.cop.cache.message.SignalStatus;
import fi.elvelix.dispatch.Message;
import fi.elvelix.a1.system.utils.IConnector;
import fi.elvelix.a.a.io.ProviderConfig;
import fi.elvelix.a.a.io.Tokenizer;
import fi.elvelix.cop.Channel;
import fi.calnovan.collect.IntObjectMap;
import org.apache.commons.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

public final class BleSerialConnection
    implements BleConnection, Runnable
{

    private CommConnection connection;
    private OutputStream output;
    private InputStream input;
    private Thread readerThread;
    /**
     * Set by onEvent and cleared by readResponse; the reader thread waits while it is false.
     */
    private volatile boolean dataAvailable;
    private volatile boolean running;
    /**
     * Receives every reply from handleLine, so setListener must be called before replies arrive.
     */
    private BleCopInterface listener;
    private IntObjectMap eventListeners;
    private IntObjectMap messageListeners;
    private Log logger;
    private Channel serviceRegistry;
    private IConnector connectionFactory;
    /**
     * Static lock pairing onEvent's notify with run's wait.
     */
    private static final Object readLock = new Object();
    /**
     * Partial '$D;' reply gathered across reads until it ends with '\r'; changed by the reader
     * thread and by resetResponse.
     */
    private String responseBuffer;
    private boolean responsePending;

    public BleSerialConnection(Channel channel, Log logger)
    {
        responseBuffer = "";
        eventListeners = new IntObjectMap(1, 1);
        messageListeners = new IntObjectMap(1, 1);
        serviceRegistry = channel;
        this.logger = logger;
        connectionFactory = ProviderConfig.createInstance();
        serviceRegistry.addListener("bleCopInterface", this);
        // running is set here rather than in start, so the reader loop runs as soon as start
        // creates its thread.
        running = true;
    }

    public final void setListener(BleCopInterface blecopinterface)
    {
        listener = blecopinterface;
    }

    public final void start()
    {
        // A second call throws, even after stop, because readerThread is never cleared.
        if(readerThread == null)
        {
            readerThread = new Thread(this);
            readerThread.start();
        } else
        {
            throw new IllegalStateException("BLE COP interface already initialized");
        }
    }

    public final void stop()
    {
        // running is cleared before the interrupt, so the woken reader leaves its wait loop and
        // run returns; port errors are only logged.
        running = false;
        if(readerThread != null)
            readerThread.interrupt();
        try
        {
            closePort();
            logger.debug("BleCopInterface released");
        }
        catch(Exception exception)
        {
            logger.error((new StringBuffer("Stopping BLE module failed: ")).append(exception).toString());
        }
    }

    public final void openPort()
    throws IOException {
        StringBuffer stringbuffer;
        CounterControl counterControl = new CounterControl();
        SignalStatus signalStatus = new SignalStatus();
        counterControl.resetCounter(0);
        counterControl.setEnabled(true);
        this.serviceRegistry.send(counterControl);

        try
        {
            Thread.sleep(2000L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        // The quality is read from signalStatus after it is sent. If bit value 2 is clear the port
        // stays closed, and the IOException reaches startModule, which wraps it.
        this.serviceRegistry.send(signalStatus);
        int i = signalStatus.getQuality();
        if((i & 2) == 0) {
            throw new IOException("BLE module SW not running!");

        }
        logger.debug("BLE module SW running");
        // Builds 'comm:COM10;baudrate=115200;parity=none;bitsperchar=8;stopbits=1' for the
        // connector.
        stringbuffer = new StringBuffer("comm:COM");
        stringbuffer.append(10);
        stringbuffer.append(";baudrate=");
        stringbuffer.append(115200);
        stringbuffer.append(";parity=none");
        stringbuffer.append(";bitsperchar=8");
        stringbuffer.append(";stopbits=1");

        connection = (CommConnection)this.connectionFactory.open(stringbuffer.toString());
        input = connection.openInputStream();
        output = connection.openOutputStream();
        logger.debug("COP BLE serial port opened");
    }

    public final void closePort()
    throws IOException
    {
        logger.debug("Stopping BLE module...");
        logger.debug("Closing COP BLE serial port...");

        // Each resource is closed on its own, with errors only printed and the field nulled, so
        // one failure doesn't stop the rest and a repeated call skips them.
        if(input != null)
        {
            try
            {
                input.close();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            input = null;
        }
        if(output != null)
        {
            try
            {
                output.close();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            output = null;
        }
        if(connection != null)
        {
            try
            {
                connection.close();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            connection = null;
        }
        logger.debug("COP BLE serial port closed");
        // The disabling CounterControl is sent on every call, even when nothing was open.
        CounterControl counterControl = new CounterControl();
        counterControl.setEnabled(false);
        serviceRegistry.send(counterControl);
        logger.debug("BLE module stopped");
    }

    public final void write(String s)
    throws IOException
    {
        logger.debug((new StringBuffer("Sending to BLE: ")).append(s).toString());
        // Uses the platform default charset; output is null until openPort, so commands need
        // startModule first.
        output.write(s.getBytes());
    }

    /**
     * Reads for at most one second, polling every 200 ms, and stops at the first poll that finds
     * no new bytes after something was read. For example, 40 waiting bytes are read at once and
     * returned 200 ms later if nothing more came. A reply split by a longer gap arrives over two
     * calls, which is why handleLine accumulates '$D;' replies.
     */
    private String readResponse(int i)
    throws IOException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        long startTime = System.currentTimeMillis();
        int availableBytes = input.available();
        while(System.currentTimeMillis() < startTime + 1000)
        {
            if(availableBytes > 0)
            {
                byte buf[] = new byte[availableBytes];
                int readCount = input.read(buf);
                bytearrayoutputstream.write(buf, 0, readCount);
            }
            try
            {
                Thread.sleep(200L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }

            availableBytes = input.available();
            if(bytearrayoutputstream.size() > 0 && availableBytes <= 0) {
                break;
            }

        }

        // Clearing the flag makes run wait for the next event before reading again; null means no
        // bytes arrived.
        dataAvailable = false;

        if(bytearrayoutputstream.size() > 0) {
            return new String(bytearrayoutputstream.toByteArray());
        }
        else {
            logger.debug("Got from BLE: nothing!");
            return null;
        }

    }

    public final void onEvent(Message message)
    {
        // Only message id 67 wakes the reader; all other ids are ignored.
        if(message.getId() == 67)
        {
            logger.debug((new StringBuffer("[BLE] BleCopInterface handleEvent: ")).append(message.getId()).toString());
            synchronized(readLock)
            {
                dataAvailable = true;
                readLock.notifyAll();
            }
        }
    }

    private void processIncoming(String s)
    {

        // Returning delimiters keeps each line's "\r" at the end of its token, as the "$A\r",
        // "$N\r" and endsWith("\r") checks expect. A lone "\r" still ends a pending response.
        for(Tokenizer tokenizer = new Tokenizer(s, "\r", true); tokenizer.hasMoreTokens();)
        {
            String s1 = tokenizer.nextToken();
            if(!s1.trim().equals("") || responsePending) {
                handleLine(s1);
            }

        }

    }

    private void handleLine(String fragment) {

    logger.debug((new StringBuffer("[BLE] Incoming: ")).append(fragment).toString());
        if(fragment.startsWith("$E;"))
        {
            // Only the one character after '$E;' is parsed, so '$E;5' dispatches 5 and '$E;12'
            // dispatches 1.
            int i = Integer.parseInt(fragment.substring(3, 3 + 1));
            logger.debug((new StringBuffer("[BLE] Event dispatch: ")).append(i).toString());
            // A new thread per event keeps listener calls from blocking the reader.
            Thread thread = new Thread(new EventDispatchTask(this, i));
            thread.start();
        } else
        if(fragment.startsWith("$M;"))
        {
            // Drops '$M;' and the final character, so '$M;hi\r' delivers 'hi'.
            String s2 = fragment.substring(3, fragment.length() - 1);
            Thread thread = new Thread(new IncomingMessageTask(this, s2));
            thread.start();
        } else
        if(fragment.startsWith("$A\r") || fragment.startsWith("$N\r"))
            listener.onCommandResponse(fragment);
        else
        if(fragment.startsWith("$I;"))
            logger.info((new StringBuffer("[BLE] ")).append(fragment.substring(3)).toString());
        else
        if(responsePending || fragment.startsWith("$D;"))
        {

            // A '$D;' line starts a pending reply, and later lines are appended until the buffer
            // ends with '\r'; '$D;1.2' followed by '\r' delivers '$D;1.2\r' and empties the
            // buffer.
            responsePending = true;
            responseBuffer = (new StringBuffer()).append(responseBuffer).append(fragment).toString();
            logger.debug((new StringBuffer("[BLE] concat: ")).append(responseBuffer).toString());

            if(responseBuffer.endsWith("\r"))
            {
                logger.debug("[BLE] resp done");
                listener.onCommandResponse(responseBuffer);
                responseBuffer = "";
                responsePending = false;
            }
        }

    }

    public final void setIntListener(Object obj, IntListener intlistener)
    {
        // Locks the same map that the dispatch tasks hold while iterating, so a registration waits
        // for any delivery in progress.
        synchronized(eventListeners)
        {
            eventListeners.put(obj, intlistener);
        }
    }

    public final void setStringListener(Object obj, StringListener stringlistener)
    {
        synchronized(messageListeners)
        {
            messageListeners.put(obj, stringlistener);
        }
    }

    public final void resetResponse()
    {
        // BleCopInterfaceImpl calls this before every command, dropping any partial reply so it
        // can't prefix the next one.
        responseBuffer = "";
        responsePending = false;
    }

    public final void run()
    {
        do
        {
            if(!running)
                break;
            synchronized(readLock)
            {
                for(; !dataAvailable && running;)
                    try
                    {
                        // Timed waits of ten seconds re-check the flags, so a cleared running flag
                        // is noticed even without a notify.
                        readLock.wait(10000L);
                    }
                    catch(InterruptedException interruptedexception)
                    {
                        Thread.currentThread().interrupt();
                    }

            }
            if(!running)
                break;
            logger.debug("[BLE] handleIncomingData");
            try
            {
                String s = readResponse(1000);


                logger.debug((new StringBuffer("[BLE] data in: ")).append(s).toString());
                if(s != null) {
                    processIncoming(s);
                }
            }
            catch(IOException ioexception)
            {
                // The error is logged and the loop goes back to waiting for the next event.
                logger.error((new StringBuffer("Reading incoming BLE data failed: ")).append(ioexception.getMessage()).toString());
            }
        } while(true);
    }

    /**
     * Used by EventDispatchTask and IncomingMessageTask, which iterate these maps while holding
     * them as locks.
     */
    static IntObjectMap getEventListeners(BleSerialConnection serialconnection)
    {
        return serialconnection.eventListeners;
    }

    static IntObjectMap getMessageListeners(BleSerialConnection serialconnection)
    {
        return serialconnection.messageListeners;
    }

}
