/*
 * An ICopCommand setting the same seven serial port fields that ICopSerialPortConfigRead reports;
 * getPreSettingCommand returns an ICopV1Command rather than a plain ICopCommand.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.ICopV1Command;

public interface ICopSerialPortConfigWrite extends ICopCommand{

    public void setPortNumber(int portNumber);

    public void setPortMode(int portMode);

    public void setParity(int parity);

    public void setDataLength(int dataLength);

    public void setBaudrate(int baudrate);

    public void setStopBits(int stopBits);

    public void setFlowControl(int flowControl);

    /**
     * Optional.
     */
    public ICopV1Command getPreSettingCommand();
    
}
