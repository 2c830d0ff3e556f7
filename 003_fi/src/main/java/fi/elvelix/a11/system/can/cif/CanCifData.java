/*
 * Holds one outgoing CIF CAN message and, after a read, the records parsed from it. setMessage
 * copies at most eight data bytes. getWriteSettings packs the id, flags and data length into a
 * six-byte header, which the port manager sends together with getWriteData. A single parser is
 * shared by every instance.
 */
package fi.elvelix.a11.system.can.cif;

import fi.elvelix.a11.system.can.CanDataParser;
import fi.elvelix.a11.system.can.ICanDataParser;
import fi.elvelix.a11.system.can.ICanDataRecord;
import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.can.ICanProtocolData;

public class CanCifData implements ICanProtocolData {
  protected final  int MAX_DATA_LENGTH = 8;
  private static CanDataParser m_parser = new CanDataParser(); 
  protected boolean m_extended;
  protected boolean m_clear;
  protected int m_id;
  private byte []m_data;
  private ICanDataRecord[] m_dataRecords;
  
  private int m_datalen;

  public CanCifData() {
    m_data = new byte[MAX_DATA_LENGTH];
  }

  public void clearTransmitBuffer() {
    m_clear = true;
  }

  public void setMessage(boolean extended, int id, byte []data) {
    m_extended = extended;
    m_id = id;
    // Longer input is cut, so a 12-byte array sends only its first eight bytes and reports length
    // 8.
    m_datalen = Math.min(MAX_DATA_LENGTH,data.length);
    setData(data, 0);
  }

  /**
   * Return the number of actually used bytes
   */
  protected int setData(byte []data, int index) {
    System.arraycopy(data, index, m_data, 0, m_datalen);
    return m_datalen;
  }

  public byte[] getWriteData() {
    // The buffer is always eight bytes long and only the first m_datalen bytes count. After a
    // shorter message follows a longer one, the bytes past the new length still hold the old data.
    return m_data;
  }

  public ICanDataParser getDataParser() {
    return m_parser;
  }

  public byte[] getReadSettings() {
    return null;
  }

  /* (non-Javadoc)
   * @see fi.elvelix.a11.system.can.ICanProtocolData#getWriteSettings()
   */
  public byte[] getWriteSettings() {
    byte data[] = new byte[6];
    // Bytes 0-3 hold the id big-endian, so id 0x18FEF100 gives 18 FE F1 00. Byte 4 sets bit 1 for
    // an extended id and bit 2 to clear the transmit buffer. Byte 5 is the data length.
    data[0] = (byte)((m_id >> 24) & 0xFF);
    data[1] = (byte)((m_id >> 16) & 0xFF);
    data[2] = (byte)((m_id >> 8) & 0xFF);
    data[3] = (byte)(m_id & 0xFF);
    data[4] = (byte)((m_extended?0x02:0x00) |
                     (m_clear?0x04:0x00));
    data[5] = (byte)(m_datalen & 0xFF);
    return data;
  }

  /* (non-Javadoc)
   * @see fi.elvelix.a11.system.can.ICanProtocolData#setParsedData(fi.elvelix.a11.system.can.ICanDataRecord[])
   */
  public void setParsedData(ICanDataRecord[] recs) {
    m_dataRecords = recs;
  }

  public ICanDataRecord[] getParsedData() {
    return m_dataRecords;
  }

  public int getProtocol() {
    return ICanProtocolConfig.PROTOCOL_IDENTIFIER_BASIC_MBX_CIF;
  }
}
