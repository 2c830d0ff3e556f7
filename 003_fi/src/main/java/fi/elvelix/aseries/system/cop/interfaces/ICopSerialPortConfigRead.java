/*
 * An ICopCommand reporting a serial port's number, mode, parity, data length, baud rate, stop bits
 * and flow control as ints. It declares constant codes for mode, parity, stop bits and flow
 * control, and settingsEqual compares these settings with an ICopSerialPortConfigWrite.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface ICopSerialPortConfigRead extends ICopCommand{

    public final static int SETTINGS_ACTIVITY_PORT_DISABLED = 0x00;
    public final static int SETTINGS_ACTIVITY_PORT_RS_232 = 0x01;
    public final static int SETTINGS_ACTIVITY_PORT_RS_485 = 0x02;
    public final static int SETTINGS_ACTIVITY_PORT_KLINE = 0x03;
    /**
     * UNKNOWN is -1, which lies outside the 0x00 to 0x03 range used by the other port modes.
     */
    public final static int SETTINGS_ACTIVITY_PORT_UNKNOWN = -1;

    public final static int SETTINGS_PARITY_NONE = 0x00;
    public final static int SETTINGS_PARITY_ODD = 0x01;
    public final static int SETTINGS_PARITY_EVEN = 0x02;

    public final static int SETTINGS_STOP_BITS_NONE = 0x00;
    public final static int SETTINGS_STOP_BITS_ONE = 0x01;
    public final static int SETTINGS_STOP_BITS_ONE_AND_HALF = 0x02;
    public final static int SETTINGS_STOP_BITS_TWO = 0x03;

    public final static int SETTINGS_FLOW_CONTROL_NONE = 0x00;
    public final static int SETTINGS_FLOW_CONTROL_RTS = 0x01;

    public int getPortNumber();

    /**
     * ICopSerialPortConfigWrite and ICopSerialPortRead declare the same setPortNumber(int), so a
     * single implementing method satisfies all three.
     */
    public void setPortNumber(int portNumber);

    public int getPortMode();

    public int getParity();

    public int getDataLength();

    public int getBaudrate();

    public int getStopBits();

    public int getFlowControl();

    public boolean settingsEqual(ICopSerialPortConfigWrite serialPort);
    
}
