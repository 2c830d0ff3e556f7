/*
 * Decodes a position configuration reply into fields that the getters return. The operation mode
 * byte is also split into separate bit flags on each call. The field order matches
 * CopPosConfigWrite, one byte later: frame time is bytes 3 and 4 here but bytes 2 and 3 in the
 * write request.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopPosConfigRead extends CopV1Command implements ICopPosConfig
{
  static final int BUFFER_LENGTH = 18;
  private int m_opMode, m_frameTime, m_time1, m_time2;
  private int m_tripLimit;
  private int m_tripSpeed;
  private int m_hdopStoreLimit;
  private int m_hdopCalcLimit;
  private int m_maxDistLimit;
  private boolean m_historyReset;
  private int m_historyInterval;

  public CopPosConfigRead()
  {
    super( BUFFER_LENGTH );
    setType( COP_POS_CONFIG_READ );
  }


  public void parseResponse( byte[] response )
  {
    m_opMode = response[2] & 0xFF;
    m_frameTime = response[3] & 0xFF;
    // Frame time, time1 and time2 are each 16-bit big-endian; bytes 0x01,0xF4 give 256 + 244 =
    // 500.
    m_frameTime = m_frameTime << 8;
    m_frameTime += response[4] & 0xFF;

    m_time1 = response[5] & 0xFF;
    m_time1 = m_time1 << 8;
    m_time1 += response[6] & 0xFF;

    m_time2 = response[7] & 0xFF;
    m_time2 = m_time2 << 8;
    m_time2 += response[8] & 0xFF;

    m_tripLimit = response[9] & 0xFF;
    m_tripSpeed = response[10] & 0xFF;
    m_hdopStoreLimit = response[11] & 0xFF;
    m_hdopCalcLimit = response[12] & 0xFF;
    m_maxDistLimit = response[13] & 0xFF;
    // Byte 14 packs two fields: the top bit is the reset flag and the low seven bits are the
    // interval, so 0x85 gives reset true and interval 5.
    m_historyReset = ( 0x80 & response[14] ) == 0x80;
    m_historyInterval = response[14] & 0x7F;
  }


  public int getOperationMode()
  {
    return m_opMode;
  }


  public int getFrameTime()
  {
    return m_frameTime;
  }


  public int getTime1()
  {
    return m_time1;
  }


  public int getTime2()
  {
    return m_time2;
  }


  public boolean getPower()
  {
    // Bit 0 of the mode byte; the cast to byte leaves this bit unchanged.
    return ( ( byte ) m_opMode & 1 ) != 0;
  }


  public int getMode()
  {
    // Bits 1 to 3 returned unshifted, so the result is even and from 0 to 14, the same form
    // CopPosConfigWrite.setMode takes.
    return m_opMode & 0x0E;
  }


  public boolean getSignalMode()
  {
    return ( m_opMode & 0x10 ) != 0;
  }


  public boolean getTripEnabled()
  {
    return ( m_opMode & 0x40 ) != 0;
  }


  public int getTripDistanceThreshold()
  {
    return m_tripLimit;
  }


  public int getTripSpeedThreshold()
  {
    return m_tripSpeed;
  }


  public int getHdopStoreLimit()
  {
    return m_hdopStoreLimit;
  }


  public int getHdopCalcLimit()
  {
    return m_hdopCalcLimit;
  }


  public int getMaxDistLimit()
  {
    return m_maxDistLimit;
  }


  public boolean getHistoryStorageReset()
  {
    return m_historyReset;
  }


  public int getHistoryStorageInterval()
  {
    return m_historyInterval;
  }
}
