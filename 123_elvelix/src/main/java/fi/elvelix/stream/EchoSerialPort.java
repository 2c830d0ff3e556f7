/*
 * Serial port whose input is wrapped in a DecodingInputStream and whose output is wrapped in a
 * RetryOutputStream that reads from that same decoding input. Opening any output stream therefore
 * opens the input first if needed. The m_inOpenedForOutput flag records this, so a later
 * openInputStream hands that stream out instead of failing.
 */
package fi.elvelix.stream;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.aseries.system.serial.ICopSerialPortFactory;
import fi.elvelix.aseries.system.serial.UsartSerialPort;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EchoSerialPort extends UsartSerialPort {
    Object echoLock = new Object();
    private boolean m_inOpenedForOutput;

    public EchoSerialPort(String name, ICopDriver device, int portBase, ICopSerialPortFactory factory) {
        super(name, device, portBase, factory);
    }

    /**
     * Unlike openInputStream, this returns the existing data stream rather than throwing when
     * input is already open.
     */
    public DataInputStream openDataInputStream() {
        if (m_in == null) {
            m_in = m_factory.getSerialPortInputStream(m_port);
            wrapInput();
            m_dataIn = new DataInputStream(m_in);
        }

        return m_dataIn;
    }

    private void wrapInput() {
        m_in = new DecodingInputStream(this, m_in);
    }

    private void wrapOutput() {
        if (m_in == null) {
            openDataInputStream();
            m_inOpenedForOutput = true;
        }

        // The cast holds because each path in this class that sets m_in wraps it with wrapInput.
        m_out = new RetryOutputStream(this, m_out, (DecodingInputStream) m_in);
    }

    public InputStream openInputStream() throws IOException {
        if (m_in == null) {
            m_in = m_factory.getSerialPortInputStream(m_port);
            wrapInput();
        } else if (!m_inOpenedForOutput) {
            throw new IOException("InputStream already open!");
        }
        // Cleared so that a second openInputStream call throws.
        m_inOpenedForOutput = false;

        return m_in;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        if (m_out == null) {
            m_out = m_factory.getSerialPortOutputStream(m_port);
            wrapOutput();
            m_dataOut = new DataOutputStream(m_out);
        } else {
            throw new IOException("OutputStream already open!");
        }

        return m_dataOut;
    }

    public OutputStream openOutputStream() throws IOException {
        if (m_out == null) {
            m_out = m_factory.getSerialPortOutputStream(m_port);
            wrapOutput();
        } else {
            throw new IOException("OutputStream already open!");
        }

        return m_out;
    }
}
