package fi.elvelix.stream;

import fi.elvelix.cop.Channel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Port whose streams are wrapped to handle echoed data.
 */
public final class EchoSerialPort extends SerialPort {
    Object echoLock = new Object();

    public EchoSerialPort(String name, Channel device, int portBase, ConnectionFactory factory) {
        super(name, device, portBase, factory);
    }

    public DataInputStream openDataInputStream() {
        if (input == null) {
            input = factory.openInputStream(portNumber);
            wrapInput();
            dataInput = new DataInputStream(input);
        }

        return dataInput;
    }

    private void wrapInput() {
        input = new DecodingInputStream(this, input);
    }

    /**
     * The output wrapper needs the decoding input, so the input is opened first if needed.
     */
    private void wrapOutput() {
        if (input == null) {
            openDataInputStream();
        }

        output = new RetryOutputStream(this, output, (DecodingInputStream) input);
    }

    public InputStream openInputStream() throws IOException {
        if (input == null) {
            input = factory.openInputStream(portNumber);
            wrapInput();
        } else {
            throw new IOException("InputStream already open!");
        }

        return input;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        if (output == null) {
            output = factory.openOutputStream(portNumber);
            wrapOutput();
            dataOutput = new DataOutputStream(output);
        } else {
            throw new IOException("OutputStream already open!");
        }

        return dataOutput;
    }

    public OutputStream openOutputStream() throws IOException {
        if (output == null) {
            output = factory.openOutputStream(portNumber);
            wrapOutput();
        } else {
            throw new IOException("OutputStream already open!");
        }

        return output;
    }
}
