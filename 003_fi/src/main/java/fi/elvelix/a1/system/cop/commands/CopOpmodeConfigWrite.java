/*
 * Builds an operating mode configuration request, each setter writing its value into fixed bytes
 * of the 10-byte m_buffer.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopOpmodeConfigWrite extends CopV1Command implements ICopOpmodeConfig
{
  public CopOpmodeConfigWrite()
  {
    super( 10 );
    setType( COP_OPMODE_CONFIG );
  }


  public void setOperatingMode( int operationMode )
  {
    m_buffer[1] = (byte) ( operationMode & 0xFF );
  }


  public void setPeripherals( int peripherals )
  {
    m_buffer[3] = (byte) ( peripherals & 0xFF );
    // Big-endian into bytes 2 and 3, one byte lower than where the read reply carries it.
    m_buffer[2] = (byte) ( ( peripherals >>> 8 ) & 0xFF );
  }


  public void setWakeupTime( long wakeupTime )
  {
    m_buffer[7] = (byte) ( wakeupTime & 0xFFL );
    m_buffer[6] = (byte) ( ( wakeupTime >>> 8 ) & 0xFFL );
    m_buffer[5] = (byte) ( ( wakeupTime >>> 16 ) & 0xFFL );
    // Only the low 32 bits are written, most significant in byte 4; higher bits are dropped.
    m_buffer[4] = (byte) ( ( wakeupTime >>> 24 ) & 0xFFL );
  }


  public void setWatchdogTime( int watchdogTime )
  {
    m_buffer[8] = (byte) ( ( watchdogTime >>> 8 ) & 0xFF );
    m_buffer[9] = (byte) ( watchdogTime & 0xFF );
  }
}
