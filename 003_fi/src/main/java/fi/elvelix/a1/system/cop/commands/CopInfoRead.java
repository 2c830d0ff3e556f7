/*
 * Reads one information block and splits its payload into text fields ended by NUL characters. The
 * constructor passes the byte count plus two to the base constructor, which matches the two header
 * bytes that getFields and getInfoBlockBytes skip. CopInfoReadInit.getReadCommand supplies the
 * byte count, field count and version. parseResponse must run before either getter, because both
 * read the stored response.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

import java.io.IOException;

public class CopInfoRead extends CopV1Command
{
    private int m_numFields;
    private int m_swVersion;

    public CopInfoRead(int byteCount, int numFields, int swVersion)
    {
        super(COP_INFO_READ, byteCount + 2);
        // A byte count over 450 or a negative field count throws IllegalArgumentException, and no
        // fields are set.
        if(byteCount <= 450 && numFields >= 0)
        {
            m_numFields = numFields;
            m_swVersion = swVersion;
        }
        else
        {
            throw new IllegalArgumentException("info param");
        }
    }

    public void parseResponse(byte[] buffer)
    {
        m_buffer = buffer;
    }

    public String[] getFields() throws IOException
    {
        String fields[] = new String[m_numFields];
        try
        {
            // ii is the read position. It starts after the two header bytes and moves past each
            // NUL. Example: payload 'a','b',0,'c' with three fields gives "ab", then "c" (no NUL
            // follows, so ii jumps to the end), then "" for the third.
            int ii = 2;
            // The bytes are decoded with the platform default charset, so ii counts characters,
            // not bytes, when the payload holds multi-byte characters.
            String tmp = new String(m_buffer);
            for(int i = 0; i < m_numFields; i++)
            {
                fields[i] = "";
                if(ii < tmp.length())
                {
                    int next = tmp.indexOf(0, ii);
                    if(next == -1)
                    {
                        fields[i] = tmp.substring(ii);
                        ii = tmp.length();
                    }
                    else
                    {
                        fields[i] = tmp.substring(ii, next);
                        ii = next + 1;
                    }
                }
            }

        }
        catch(Exception e)
        {
            // Any failure becomes an IOException. This includes a null buffer when parseResponse
            // has not run.
            throw new IOException("info:" + e);
        }
        return fields;
    }

    public byte[] getInfoBlockBytes()
    {
        // The copy is everything after the two header bytes. A response shorter than two bytes
        // gives a negative array size and throws.
        byte result[] = new byte[m_buffer.length - 2];
        System.arraycopy(m_buffer, 2, result, 0, result.length);
        return result;
    }

    public int getCopSwVersion()
    {
        return m_swVersion;
    }
}
