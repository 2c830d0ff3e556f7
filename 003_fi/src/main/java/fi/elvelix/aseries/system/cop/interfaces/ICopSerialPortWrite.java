/*
 * An ICopCommand carrying a port number and the bytes to write.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface ICopSerialPortWrite extends ICopCommand{

    public void setPortNumber(int number);

    public void setSerialData(byte[] data);
    
}
