package fi.elvelix.sysw.example.event_listener;

import fi.elvelix.a.a.io.ProviderConfig;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.CommConnection;

/**
 * 
 * Holds the COM2-5 serial port connections and their input streams.
 * 
 */
public final class SerialPorts {
    /**
     * Input stream for rs232 com2 port.
     */
    DataInputStream input2;
    /**
     * Input stream for rs232 com3 port.
     */
    DataInputStream input3;
    /**
     * Input stream for rs232 com4 port.
     */
    DataInputStream input4;
    /**
     * Input stream for rs232 com5 port.
     */
    DataInputStream input5;
    
    /**
     * rs232 com2 port
     */
    CommConnection port2;
    /**
     * rs232 com3 port
     */
    CommConnection port3;
    /**
     * rs232 com4 port
     */
    CommConnection port4;
    /**
     * rs232 com5 port
     */
    CommConnection port5;
    /**
     * 
     * Open the given com port number.
     * 
     * @param port
     *            port number
     * @param serialType serial type of the port
     * @param baud baudrate (the port is always opened at 115200)
     * @return the chosen port
     */
    static CommConnection openPort(int port, String serialType, int baud) throws IOException {
        // The baud argument is never used; every port opens at 115200, 8 data bits, no parity, one
        // stop bit, CTS off.
        return (CommConnection) ProviderConfig.createInstance().open(new StringBuffer("comm:COM").append(port).append(";baudrate=115200")
            .append(";bitsperchar=8").append(";parity=none").append(";stopbits=1").append(";autocts=off")
            .append(";serialType=").append(serialType).toString());
    }
}
