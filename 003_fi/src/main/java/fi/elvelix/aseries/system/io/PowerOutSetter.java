package fi.elvelix.aseries.system.io;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopIoConfigRead;
import fi.elvelix.a1.system.cop.commands.CopIoConfigWrite;

import java.io.IOException;

/**
 * A class that encapsulates normal configuration reading and setting power output state in one
 * method to ensure atomicity.
 *
 *
 */
public class PowerOutSetter implements IPowerOutSetter
{
    private ICopDriver m_copDriver;

    private CopIoConfigRead m_readCmd;
    private CopIoConfigWrite m_writeCmd;
    byte[] rBuffer, wBuffer;

    public PowerOutSetter(ICopDriver copDriver)
    {
        m_copDriver = copDriver;
        m_readCmd = new CopIoConfigRead();
        m_writeCmd = new CopIoConfigWrite();
    }

    /**
     * Sets the state of power output. Sending power output state command requires reading of previous configuration, therefore
     * this method to ensure no other commands can be delivered to coprocessor via self-made synchronization.
     * @param state State of power output.
     * @throws IOException Serial communication error.
     */
    public void setPowerOutState(boolean state) throws IOException
    {
        // Synchronize on driver, because otherwise some thread could send other command in between read and write
        synchronized (m_copDriver)
        {
            m_copDriver.sendCommand(m_readCmd);
            rBuffer = m_readCmd.getBuffer();
            // The read reply is one byte longer than the write payload. Its last byte is dropped,
            // and byte 0 is replaced with the write command type.
            byte[] buf = new byte[rBuffer.length - 1];
            System.arraycopy(rBuffer, 0, buf, 0, buf.length);
            buf[0] = (byte)m_writeCmd.getType();
            m_writeCmd.setBuffer(wBuffer=buf);

            // Read command gives the same byte-format that write command accepts -> use that
            int pwrOut = state?192:128;
            m_writeCmd.setPwrOut(pwrOut);

            m_copDriver.sendCommand(m_writeCmd);
        }
    }

    /**
     * Enables or disables IO output 5 voltage boost.
     * Sending power output boost command requires reading of previous configuration,
     * therefore this method to ensure no other commands can be delivered to
     * coprocessor via self-made synchronization.
     * @param enabled True if boost is to be enabled, false if not.
     * @throws IOException Serial communication error.
     */
    public void setPowerOutBoost(boolean enabled) throws IOException
    {
        // Synchronize on driver, because otherwise some thread could send other command in between read and write
        synchronized (m_copDriver)
        {
            // This uses the same locked read, copy and write sequence as setPowerOutState, with
            // only the boost setting changed.
            m_copDriver.sendCommand(m_readCmd);
            rBuffer = m_readCmd.getBuffer();
            byte[] buf = new byte[rBuffer.length - 1];
            System.arraycopy(rBuffer, 0, buf, 0, buf.length);
            buf[0] = (byte)m_writeCmd.getType();
            m_writeCmd.setBuffer(wBuffer = buf);

            // Read command gives the same byte-format that write command accepts -> use that
            // Sets IO out 5 boost
            m_writeCmd.setPoweroutBoost(enabled);

            m_copDriver.sendCommand(m_writeCmd);
        }
    }

    /**
     * <p>Returns the sent commands as byte arrays at a single array. First index contains
     * IoConfigRead command and second index contains IoConfigWite command.</p>
     * @return IoConfig commands as byte array.
     */
    byte[][] getSentCommand()
    {
        // Both arrays stay null until a setter has run once.
        return new byte[][] {rBuffer, wBuffer};
    }

    /**
     * Sets the IoConfig read command to this set of instructions.
     * @param ioConfigRead Mock or other IoConfigRead command.
     */
    void setReadCommand(CopIoConfigRead ioConfigRead)
    {
        m_readCmd = ioConfigRead;
    }
}
