/*
 * Serial port connection configured from a "comm:COM..." name string. The constructor parses the
 * port number and line options into fields, and open sends them to the device as a control
 * request. The port number is the COM number minus portBase, and PortRegistry allows one open port
 * per number. Streams come from the connection factory, at most one input and one output per port
 * object. close releases the line, unregisters the port and closes every stream it holds.
 */
package fi.elvelix.stream;

import fi.elvelix.cop.Channel;
import fi.elvelix.modem.command.Checkable;
import fi.elvelix.modem.command.Notifier;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort implements SerialConnection {
    protected ConnectionFactory factory;
    protected InputStream input;
    protected OutputStream output;
    protected int portNumber = 0;
    private int portBase = 2;
    private int baudRate;
    private String serialType = "rs232";
    private int rtsMode = 0;
    private int parity = 0;
    private int stopBits;
    private int bitsPerChar = 8;

    protected DataInputStream dataInput;

    protected DataOutputStream dataOutput;

    private boolean closedByConfig;

    private Channel device;

    private Checkable lineConfig;

    public SerialPort(String name, Channel device, int portBase, ConnectionFactory factory) {
        this.device = device;
        this.portBase = portBase;
        this.factory = factory;

        try {
            String buf;
            buf = SerialPort.findParam("comm:COM", name);
            int comPort = (buf != null) ? Integer.parseInt(buf) : -1;
            // Example: "comm:COM3;baudrate=9600" with portBase 2 gives comPort 3 and portNumber 1;
            // with no COM number, comPort is -1.
            portNumber = comPort - portBase;

            if (comPort < 0) {
                throw new IllegalArgumentException("USART COM port must be >= " + portBase);
            }

            buf = SerialPort.findParam("COMM_CLOSE", name);

            // With COMM_CLOSE=true the remaining options are not parsed, and open closes the port
            // instead of configuring it.
            if ("true".equals(buf)) {
                closedByConfig = true;
                return;
            }

            buf = SerialPort.findParam(";baudrate=", name);

            if (buf != null) {
                baudRate = Integer.parseInt(buf);
            }

            buf = SerialPort.findParam(";serialType=", name);

            if (buf != null) {
                serialType = buf;
            }

            buf = SerialPort.findParam(";stopbits=", name);

            // stop bit codes: 0 -> 0, 1 -> 1, 1.5 -> 2, 2 -> 3
            if (buf != null) {
                // Any value other than 0, 1.5 or 2 keeps code 1.
                stopBits = 1;
                double bits = Double.parseDouble(buf);

                if (bits == 0) {
                    stopBits = 0;
                } else if (bits == 1.5D) {
                    stopBits = 2;
                } else if (bits == 2.0D) {
                    stopBits = 3;
                }
            }

            buf = SerialPort.findParam(";parity=", name);

            if (buf != null) {
                // Other parity names leave the previous value, 0 by default.
                if ("odd".equals(buf)) {
                    parity = 1;
                } else if ("even".equals(buf)) {
                    parity = 2;
                } else if ("none".equals(buf)) {
                    parity = 0;
                }
            }

            buf = SerialPort.findParam(";blocking=", name);

            if (buf != null) {
                "on".equals(buf);
            }

            buf = SerialPort.findParam(";bitsperchar=", name);

            if (buf != null) {
                bitsPerChar = Integer.parseInt(buf);
            }

            buf = SerialPort.findParam(";autorts=", name);

            if (buf != null) {
                // autorts and autocts set the same RTS mode, so when both are given autocts wins.
                setRts(buf);
            }

            buf = SerialPort.findParam(";autocts=", name);

            if (buf != null) {
                setRts(buf);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    void open() throws IOException {
        if (closedByConfig) {
            close();
            return;
        }

        Notifier request;
        Integer port = new Integer(portNumber);

        if (PortRegistry.isAvailable(port)) {
            PortRegistry.register(port, this);
            lineConfig = factory.createStatus(portNumber);
            request = factory.createControl(portNumber);
            // line mode: 1 = rs232, 2 = rs485, 3 = kline
            int type = 1;

            if ("rs485".equals(serialType) || "2".equals(serialType)) {
                type = 2;
            } else if ("kline".equals(serialType) || "3".equals(serialType)) {
                type = 3;
            }

            request.setMode(type);
            request.setAddress(baudRate);
            request.setRate(bitsPerChar);
            request.setTimeout(rtsMode);
            request.setChannel(parity);
            request.setLevel(stopBits);
            // Reads the line's current settings first; lineConfig then stays the source for
            // getBaudRate.
            device.send(lineConfig);

            // only reconfigure the line when its current settings differ
            if (!lineConfig.matches(request)) {
                // After reconfiguring, the status is read again so lineConfig reflects the new
                // settings.
                device.send(request);
                device.send(lineConfig);
            }
        } else {
            throw new IOException("port taken");
        }
    }

    public int getBaudRate() {
        // Returns the rate the device last reported, which can differ from the requested one.
        // Calling this before open throws, because lineConfig is still null.
        return lineConfig.getValue();
    }

    /**
     * Returns the previous requested rate. A registered port is released and unregistered first so
     * that open can register it again with the new rate. An IOException from this is printed, not
     * thrown.
     */
    public int setBaudRate(int baudRate) {
        int result = this.baudRate;
        this.baudRate = baudRate;

        try {
            Integer port = new Integer(portNumber);

            if (!PortRegistry.isAvailable(port)) {
                PortRegistry.unregister(port);
                releaseLine();
            }

            open();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return result;
    }

    public DataInputStream openDataInputStream() throws IOException {
        if (input == null) {
            input = factory.openInputStream(portNumber);
            dataInput = new DataInputStream(input);
        } else {
            throw new IOException("InputStream already open!");
        }

        return dataInput;
    }

    public InputStream openInputStream() throws IOException {
        if (input == null) {
            input = factory.openInputStream(portNumber);
        } else {
            throw new IOException("InputStream already open!");
        }

        return input;
    }

    /**
     * The line is released before the port is unregistered. Data streams are closed before the raw
     * streams they wrap, and errors while closing streams are printed without stopping the rest.
     */
    public void close() throws IOException {
        releaseLine();
        PortRegistry.unregister(new Integer(portNumber));

        try {
            if (dataInput != null) {
                dataInput.close();
            }

            if (dataOutput != null) {
                dataOutput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (input != null) {
                input.close();
            }

            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dataInput = null;
        dataOutput = null;
        input = null;
        output = null;
    }

    private void releaseLine() throws IOException {
        Notifier request;
        request = factory.createControl(portNumber);
        // Mode 0, unlike the line types 1 to 3 that open sends, is what close and setBaudRate send
        // to release the line.
        request.setMode(0);
        device.send(request);
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        if (output == null) {
            output = factory.openOutputStream(portNumber);
            dataOutput = new DataOutputStream(output);
        } else {
            throw new IOException("OutputStream already open!");
        }

        return dataOutput;
    }

    public OutputStream openOutputStream() throws IOException {
        if (output == null) {
            output = factory.openOutputStream(portNumber);
        } else {
            throw new IOException("OutputStream already open!");
        }

        return output;
    }

    private void setRts(String value) {
        if ("on".equals(value)) {
            rtsMode = 1;
        } else if ("off".equals(value)) {
            rtsMode = 0;
        }
    }

    /**
     * Returns the text after searchFor up to the next ';' or the end, skipping one '=' right after
     * the key. Returns null when the key is absent or directly followed by ';'. Example:
     * ";baudrate=" in "comm:COM3;baudrate=9600;parity=odd" gives "9600".
     */
    private static String findParam(String searchFor, String url) {
        int start;

        // indexOf returns -1 when the key is absent, which makes start one less than the key
        // length.
        if ((start = url.indexOf(searchFor) + searchFor.length()) < searchFor.length()) {
            return null;
        }

        if (url.charAt(start) == ';') {
            return null;
        } else if (url.charAt(start) == '=') {
            start++;
        }

        int end;

        if ((end = url.indexOf(';', start)) < 0) {
            end = url.length();
        }

        return url.substring(start, end);
    }
}
