/*
 * Base for V2 COP commands. The 16-bit type carries the command in its high byte and the
 * subcommand in its low byte. Subclasses build outgoing bytes in createData and decode replies in
 * parseResponse, and getBuffer builds the bytes on first use and caches them.
 */
package fi.elvelix.a11.system.cop;

import java.io.IOException;

public abstract class CopV2Command implements ICopV2Command
{
    protected byte[] bytes;               

    protected int type;             // commandId
    protected int m_additionalInfo;
    private boolean m_changed;
    
    protected static final byte[] NULL_DATA = new byte[0]; // no data.

    
    public CopV2Command(int type, int additionalInfo)
    {
        this.type = type;
        m_additionalInfo = additionalInfo;
    }

    public int getType()
    {
        // Returns the V2 marker rather than the stored type, which is how CopV2Driver routes the
        // command.
        return (ICopV2Command.COPV2IDENTIFIER);
    }
    
    /**
     * Command buffer.
     * @param copBuffer
     */
    public void setBuffer(byte[] copBuffer) {
        bytes = copBuffer;
    }

    /**
     * Command (to MC11).
     */
    public byte[] getBuffer() 
	{
        if(bytes == null || m_changed)
        {
            bytes = createData();
        }
        return(bytes);
    }


    /**
     * Create the Command byte data buffer. 
     */
    protected abstract byte[] createData();

    /**
     * Parse Response data payload buffer.
     * @param data
     * @throws IOException
     */
    public abstract void parseResponse(byte[] data) throws IOException;

    public int getCommand()
    {
        // Example: type 0x0305 gives command 0x03 and subcommand 0x05.
        return ((type >> 8) & 0xFF);
    }

    public int getSubCommand()
    {
        return (type & 0xFF);
    }

    public int getAdditionalInfo()
    {
        return (m_additionalInfo);
    }

    public byte[] getBytes(int offset, int len)
    {
        byte[] res = new byte[len];
        // Throws ArrayIndexOutOfBoundsException when offset plus len runs past the buffer.
        System.arraycopy(getBuffer(), offset, res, 0, len);
        return (res);
    }

    public boolean arraysEqual(byte[] a, byte[] b)
    {
        boolean ok = true;
        // Arrays of different lengths are unequal without any bytes being compared.
        if (a.length != b.length)
        {
            ok = false;
        }
        else
        {
            for (int i = 0; i < a.length; i++)
            {
                if (a[i] != b[i])
                {
                    ok = false;
                    break;
                }
            }
        }
        return (ok);
    }
    
}
