/*
 * Sends AT commands to a WLAN module over serial streams supplied through setStreams, which must
 * be called before send. send writes the command bytes and adds a carriage return when the last
 * byte is not one; release closes and drops both streams only when setStreams was given
 * closeOnRelease true.
 */
package fi.elvelix.a11.system.wlan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connects to a Wlan HW unit and transfers AT commands
 */
public class WlanAtCommandSender implements IWlanAtCommandSender
{
    private InputStream m_wlanInStream;
    private OutputStream m_wlanOutStream;
    /**
     * Whether release owns the streams; when false they are left open for whoever supplied them.
     */
    private boolean m_closeOnRelease;
    
    public void setStreams( InputStream serialOnStream, OutputStream serialOutStream, boolean closeOnRelease )
    {
        m_wlanInStream = serialOnStream;
        m_wlanOutStream = serialOutStream;
        m_closeOnRelease = closeOnRelease;
    }

    /**
     * Example: "AT" gets a trailing '\r' and "AT\r" is sent as is; an empty array writes nothing
     * and then fails with ArrayIndexOutOfBoundsException when its last byte is read.
     */
    public void send( byte[] atCommandString ) throws IOException
    {
        m_wlanOutStream.write( atCommandString );
        // If caller didn't add CR to the command, do it here
        if( atCommandString[atCommandString.length-1] != 13 )
        {
            m_wlanOutStream.write( '\r' );
        }
    }
    
    public void release()
    {
        // Nulling each field after closing makes a second release skip both streams.
        if( m_closeOnRelease )
        {
            if( m_wlanOutStream != null )
            {
                try 
                {
                    System.out.println( "[WLAN] Closing serial output stream" );
                    m_wlanOutStream.close();
                } catch( IOException e ) 
                {
                    e.printStackTrace();
                }
                m_wlanOutStream = null;
            }
            if( m_wlanInStream != null )
            {
                try 
                {
                    System.out.println( "[WLAN] Closing serial input stream" );
                    m_wlanInStream.close();
                } catch( IOException e ) 
                {
                    e.printStackTrace();
                }
                m_wlanInStream = null;
            }
        }
    }
}
