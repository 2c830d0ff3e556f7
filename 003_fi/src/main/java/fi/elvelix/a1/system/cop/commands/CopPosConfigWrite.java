/*
 * Builds a 17-byte position configuration request. Byte 1 is a mode byte that setOperationMode
 * overwrites whole while the flag setters change single bits, so setOperationMode must be called
 * before them or it discards their bits. Bytes 2 to 13 hold 16-bit big-endian times and one-byte
 * limits.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopPosConfigWrite extends CopV1Command implements ICopPosConfig
{
  static final int BUFFER_LENGTH = 17;

  public static final int TRIP_ACTIVE = 0x40;
  public static final int TRIP_INACTIVE = 0x00;

  public static final int SIGNAL_ALL = 0x10;
  public static final int SIGNAL_BASIC = 0x00;

  public static final int GPS_ON = 1;
  public static final int GPS_OFF = 0;

  public CopPosConfigWrite()
  {
    super( BUFFER_LENGTH );
    setType( COP_POS_CONFIG_WRITE );
  }


  public void setOperationMode( int operationMode )
  {
    m_buffer[1] = (byte) ( operationMode & 0xFF );
  }


  public void setFrameTime( int frameTime )
  {
    m_buffer[2] = (byte) ( ( frameTime >>> 8 ) & 0xFF );
    m_buffer[3] = (byte) ( frameTime & 0xFF );
  }


  public void setTime1( int time )
  {
    m_buffer[4] = (byte) ( ( time >>> 8 ) & 0xFF );
    m_buffer[5] = (byte) ( time & 0xFF );
  }


  public void setTime2( int time )
  {
    m_buffer[6] = (byte) ( ( time >>> 8 ) & 0xFF );
    m_buffer[7] = (byte) ( time & 0xFF );
  }


  public void setPower( boolean power )
  {
    // Bit 0, GPS_ON; clearing masks with 0xFE so the other mode bits are kept.
    if( power == true )
      m_buffer[1] |= (byte) 1;
    else
      m_buffer[1] &= (byte) 0xFE;
  }


  public void setMode( int mode )
  {
    // Only 0, 8, 10 and 12 are accepted. All four share one body that clears bits 1 to 3 and then
    // sets the mode's own bits, so 10 sets bits 1 and 3. Any other value throws and leaves the
    // byte unchanged.
    switch( mode )
    {
      case 0:
      {
        // Fall through
      }
      case 8:
      {
        // Fall through
      }
      case 10:
      {
        // Fall through
      }
      case 12:
      {
        m_buffer[1] &= ~0x0E;
        m_buffer[1] |= (byte) ( 0xE & mode );
        break;
      }
      default:
      {
        throw new IllegalArgumentException( " Invalid GPS mode " );
      }
    }
  }


  public void setSignalMode( boolean signal )
  {
    if( signal == true )
      m_buffer[1] |= (byte) ( SIGNAL_ALL );
    else
      m_buffer[1] &= (byte) 0xCF;
  }


  public void setTripEnabled( boolean enabled )
  {
    if( enabled == true )
      m_buffer[1] |= (byte) ( TRIP_ACTIVE );
    else
      m_buffer[1] &= (byte) 0xBF;
  }


  public void setFixPwdMode( boolean enabled )
  {
    // Top bit of the mode byte; the other bits are kept.
    if( enabled == true )
      m_buffer[1] |= (byte) 0x80; 
    else
      m_buffer[1] &= (byte) 0x7F;
  }


  public void setTripDistanceThreshold( int threshold )
  {
    m_buffer[8] = (byte) ( threshold & 0xFF );
  }


  public void setTripSpeedThreshold( int threshold )
  {
    m_buffer[9] = (byte) ( threshold & 0xFF );
  }


  public void setHdopStoreLimit( int limit )
  {
    m_buffer[10] = (byte) ( limit & 0xFF );
  }


  public void setHdopCalcLimit( int limit )
  {
    m_buffer[11] = (byte) ( limit & 0xFF );
  }


  public void setMaxDistLimit( int limit )
  {
    m_buffer[12] = (byte) ( limit & 0xFF );
  }


  public void setHistoryStorage( boolean reset, int interval )
  {
    // Rewrites all of byte 13: the interval goes into the low seven bits, masked so 130 becomes 2,
    // and the reset flag goes into the top bit.
    m_buffer[13] = (byte) ( interval & 0x7F );
    if( reset == true )
      m_buffer[13] |= (byte) 0x80;
  }

  public void invalidateFixAtPowerDown() { 
	  // Sets the same top bit of byte 13 as the reset flag, so a later setHistoryStorage call with
	  // reset false clears it again.
	  m_buffer[13] |= (byte) 0x80;
  }
}
