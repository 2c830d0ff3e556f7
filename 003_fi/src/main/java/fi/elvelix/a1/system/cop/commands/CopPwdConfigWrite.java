/*
 * Builds a 29-byte configuration request for one digital input, each setter writing its field into
 * m_buffer one byte lower than the read reply carries it.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopPwdConfigWrite extends CopV1Command implements ICopPwdConfig
{
  public CopPwdConfigWrite( int din )
  {
    super( 29 );
    setType( COP_PWD_CONFIG_WRITE );
    setDin( din );
  }

  public void setDin( int din )
  {
    din++;
    // Same encoding as the read request: the input number plus one, kept to three bits, so 7
    // becomes 0.
    super.m_buffer[1] = (byte) ( din & 0x07 );
  }

  public void setActivation( boolean active )
  {
    super.m_buffer[2] = 0;
    if( active )
      super.m_buffer[2] = 1;
  }

  public void setMonitoring( int config )
  {
    // Only the low five bits are kept, so 0x3F is sent as 0x1F; setEventNotification masks the
    // same way.
    super.m_buffer[3] = (byte) ( config & 0x1F );
  }

  public void setEventNotification( int config )
  {
    super.m_buffer[4] = (byte) ( config & 0x1F );
  }

  public void setGlitchTimeHigh( int time )
  {
    // Only bits 0 to 15 reach the buffer, so larger or negative times wrap; 0x12345 is sent as
    // 0x23,0x45.
    super.m_buffer[5] = (byte) ( ( time >> 8 ) & 0xFF );
    super.m_buffer[6] = (byte) ( time & 0xFF );
  }

  public void setGlitchTimeLow( int time )
  {
    super.m_buffer[7] = (byte) ( ( time >> 8 ) & 0xFF );
    super.m_buffer[8] = (byte) ( time & 0xFF );
  }

  public void setSessionTime( long time )
  {
    setLong( 9, time );
  }

  public void setHighTime( long time )
  {
    setLong( 13, time );
  }

  public void setLowTime( long time )
  {
    setLong( 17, time );
  }

  public void setHighCumulativeTime( long time )
  {
    setLong( 21, time );
  }

  public void setLowCumulativeTime( long time )
  {
    setLong( 25, time );
  }

  private void setLong( int index, long value )
  {
    // Writes the low 32 bits big-endian over four bytes, so 0x01020304 gives 01 02 03 04; bits
    // above 31 are dropped.
    super.m_buffer[index++] = (byte) ( ( value >> 24 ) & 0xFF );
    super.m_buffer[index++] = (byte) ( ( value >> 16 ) & 0xFF );
    super.m_buffer[index++] = (byte) ( ( value >> 8 ) & 0xFF );
    super.m_buffer[index] = (byte) ( value & 0xFF );
  }
}
