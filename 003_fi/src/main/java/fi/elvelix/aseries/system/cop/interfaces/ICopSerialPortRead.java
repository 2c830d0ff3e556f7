/*
 * An ICopCommand that reads serial data from a numbered port and exposes the bytes, a read length
 * and an available count, plus an ICopV1TwoPhaseReadCommand through isTwoPhaseCommand and
 * getTwoPhaseCommand.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;

public interface ICopSerialPortRead extends ICopCommand{

    public void setPortNumber(int number);

    /**
     * Serial port data.
     */
    public byte[] getSerialData();

    public int getReadBytesLen();

    public boolean isTwoPhaseCommand();

    public ICopV1TwoPhaseReadCommand getTwoPhaseCommand();

    public int available();
    
}
