/*
 * Creates the per-port request objects and streams that carry serial traffic over the shared
 * device channel, and opens serial ports by name. Each stream and port built here keeps a
 * reference to this factory and calls back into it for its own requests. As a result, every stream
 * gets request objects of its own.
 */
package fi.elvelix.stream;

import fi.elvelix.aseries.system.serial.CopSerialReservation;
import fi.elvelix.cop.Channel;
import fi.elvelix.cop.cache.message.ConfigRequest;
import fi.elvelix.cop.cache.message.DataRequest;
import fi.elvelix.cop.cache.message.DataResponse;
import fi.elvelix.cop.cache.message.StatusRequest;
import fi.elvelix.modem.command.BufferReader;
import fi.elvelix.modem.command.BufferSender;
import fi.elvelix.modem.command.Checkable;
import fi.elvelix.modem.command.Notifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

public class ConnectionFactory {
    Channel device;

    public ConnectionFactory(Channel device) {
        this.device = device;
    }

    public BufferReader createReader(int portNumber) {
        return new DataResponse(portNumber);
    }

    public BufferSender createWriter(int portNumber) {
        return new DataRequest(portNumber);
    }

    public Checkable createStatus(int portNumber) {
        return new StatusRequest(portNumber);
    }

    public Notifier createControl(int portNumber) {
        return new ConfigRequest(portNumber);
    }

    /**
     * The ";echo=true" option selects the echo-handling port, which the coprocessor serial
     * reservation's factory makes; both use a port base of 2.
     */
    public CommConnection openPort(String name, int mode) throws IOException {
        // The echo branch returns the port as the other factory supplies it, while the SerialPort
        // is opened here. Its open registers the port and throws IOException when that port number
        // is already taken.
        SerialPort port;

        if (name.indexOf(";echo=true") >= 0) {
            return CopSerialReservation.getFactory().getSerialPort(name, 2);
        } else {
            port = new SerialPort(name, device, 2, this);
        }

        port.open();

        return port;
    }

    public InputStream openInputStream(int portNumber) {
        return new PortInputStream(device, portNumber, this);
    }

    public OutputStream openOutputStream(int portNumber) {
        return new PortOutputStream(device, portNumber, this);
    }
}
