/*
 * Decodes one movement monitor event straight from m_buffer on each call. Byte 2 is a counter and
 * byte 3 a type to compare with the EVENT_ constants. Bytes 4 to 9 hold three 16-bit parameters,
 * followed by a timestamp at 10 and two signed coordinates at 14 and 18.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopMovementMonitorEventRead extends CopV1Command
{
  public static final int EVENT_HARSH_BRAKING = 1;
  public static final int EVENT_RAPID_ACCELERATION = 2;
  public static final int EVENT_OVERSPEED = 3;
  public static final int EVENT_DIRECTION_CHANGE = 4;
  public static final int EVENT_CENTRIFUGAL_FORCE = 5;


  public CopMovementMonitorEventRead()
  {
    super( COP_MOVEMENT_MONITOR_EVENT_READ, 22 );
  }


  /**
   * @return Event counter
   */
  public int getEventCounter()
  {
    return m_buffer[2] & 0xff;
  }

  /**
   * @return Event type
   */
  public int getEventType()
  {
    return m_buffer[3] & 0xff;
  }

  /**
   * @return Event parameters
   */
  public byte[] getParameters()
  {
    byte[] params = new byte[6];
    // Returns a copy, so callers may change it without touching m_buffer; these are the same six
    // bytes the three unsigned parameter getters read.
    System.arraycopy( m_buffer, 4, params, 0, 6 );
    return params;
  }

  public int getParameter1ValueUnsigned()
  {
    // Unsigned 16-bit big-endian value, for example bytes 0x01,0x2C give 256 + 44 = 300.
    return ( ( m_buffer[4] & 0xff ) << 8 ) + ( m_buffer[5] & 0xff );
  }
  
  public int getParameter2ValueUnsigned()
  {
    return ( ( m_buffer[6] & 0xff ) << 8 ) + ( m_buffer[7] & 0xff );
  }

  public int getParameter3ValueUnsigned()
  {
    return ( ( m_buffer[8] & 0xff ) << 8 ) + ( m_buffer[9] & 0xff );
  }

  /**
   * @return Timestamp
   */
  public long getTimestamp()
  {
    return getLong( 10, m_buffer );
  }


  public double getLatitude()
  {
    return getTude( 14 );
  }
  
  
  public double getLongitude()
  {
    return getTude( 18 );
  }  
  

  // Signed 32-bit big-endian value in millionths of a degree
  private double getTude( int index )
  {
    // The first byte is not masked, so its sign carries into the int and the 32-bit result is
    // signed; bytes FF FF FF FF stay -1 through each shift, giving -0.000001.
    int value = (int)m_buffer[index++];

    for( int n=0; n<3; n++ )
      value = (value << 8) + ( m_buffer[index++] & 0xff );

    return (double)value / (double)1000000;
  }
}
