/*
 * Requests the configuration of one digital input. parseResponse takes the reply array as
 * m_buffer, and every getter decodes fields straight from it, so they must be called after
 * parseResponse.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopPwdConfigRead extends CopV1Command implements ICopPwdConfig
{
  public CopPwdConfigRead( int din )
  {
    super( 30 );
    setType( COP_PWD_CONFIG_READ );
    setDin( din );
  }

  public void setDin( int din )
  {
    // The input number is sent one higher and kept to three bits, so din 0 is sent as 1 and din 7
    // wraps to 0.
    din++;
    super.m_buffer[1] = (byte) ( din & 0x07 );
  }

  public void parseResponse( byte[] response )
  {
    // Saves byte 1 before adopting the reply and writes it back afterwards, so the requested input
    // number survives; this changes the caller's reply array.
    byte b = super.m_buffer[1];
    super.m_buffer = response;
    setType( COP_PWD_CONFIG_READ );
    super.m_buffer[1] = b;
  }

  public boolean getActivation()
  {
    return ( ( super.m_buffer[3] & 0x01 ) == 1 );
  }

  public int getMonitoring()
  {
    return super.m_buffer[4] & 0xFF;
  }

  public boolean isMonitoringEnabled( int mask )
  {
    return ( ( super.m_buffer[4] & mask ) == mask );
  }

  public int getEventNotification()
  {
    return super.m_buffer[5] & 0xFF;
  }

  public boolean isNotificationEnabled( int mask )
  {
    return ( ( super.m_buffer[5] & mask ) == mask );
  }

  public int getGlitchTimeHigh()
  {
    // Glitch times are 16-bit big-endian in bytes 6-7 and 8-9, one byte above their write
    // positions; the five time fields follow at 10, 14, 18, 22 and 26.
    return ( ( ( super.m_buffer[6] & 0xFF ) << 8 ) + ( super.m_buffer[7] & 0xFF ) );
  }

  public int getGlitchTimeLow()
  {
    return ( ( ( super.m_buffer[8] & 0xFF ) << 8 ) + ( super.m_buffer[9] & 0xFF ) );
  }

  public long getSessionTime()
  {
    return getLong( 10, super.m_buffer );
  }

  public long getHighTime()
  {
    return getLong( 14, super.m_buffer );
  }

  public long getLowTime()
  {
    return getLong( 18, super.m_buffer );
  }

  public long getHighCumulativeTime()
  {
    return getLong( 22, super.m_buffer );
  }

  public long getLowCumulativeTime()
  {
    return getLong( 26, super.m_buffer );
  }
}
