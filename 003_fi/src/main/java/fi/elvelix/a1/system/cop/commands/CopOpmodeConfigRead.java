/*
 * Holds an operating mode configuration decoded by parseResponse; every getter returns a field it
 * fills, so each reads zero until it has run.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopOpmodeConfigRead extends CopV1Command implements ICopOpmodeConfig
{
  private int m_operationMode;
  private int m_peripherals;
  private long m_wakeupTime;
  private int m_watchdogTime;

  public CopOpmodeConfigRead()
  {
    super( 11 );
    setType( COP_OPMODE_CONFIG_READ );
  }


  public void parseResponse( byte[] buffer )
  {
    m_operationMode = buffer[2] & 0xFF;
    m_peripherals = buffer[3] & 0xFF;
    // Bytes 3 and 4 combine big-endian into 16 bits, as bytes 9 and 10 do for watchdog time.
    m_peripherals = m_peripherals << 8;
    m_peripherals += buffer[4] & 0xFF;
    m_wakeupTime = getLong( 5, buffer );
    m_watchdogTime = buffer[9] & 0xFF;
    m_watchdogTime = m_watchdogTime << 8;
    m_watchdogTime += buffer[10] & 0xFF;
  }


  public int getOperatingMode()
  {
    return m_operationMode;
  }


  public int getPeripherals()
  {
    return m_peripherals;
  }


  public int getSyslogMode()
  {
    // Returns bits 0x30 unshifted, so only 0, 0x10, 0x20 or 0x30 are possible.
    return m_operationMode & 0x30;
  }


  public long getWakeupTime()
  {
    return m_wakeupTime;
  }


  public int getWatchdogTime()
  {
    return m_watchdogTime;
  }
}
