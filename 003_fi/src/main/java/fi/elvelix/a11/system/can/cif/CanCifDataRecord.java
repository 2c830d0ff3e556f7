/*
 * Wraps a received CAN record and decodes its data-info header. Bytes 0-3 give the id and bit 1 of
 * byte 4 the extended flag. Byte 5 gives the data length, or bytes 5-6 for protocol ids above CIF.
 * Status getters pass straight through to the wrapped record, which must be set by the constructor
 * or setCanDataRecord before any call.
 */
package fi.elvelix.a11.system.can.cif;

import fi.elvelix.a11.system.can.ICanDataRecord;
import fi.elvelix.a11.system.can.ICanProtocolConfig;

public class CanCifDataRecord implements ICanDataRecord {
  protected ICanDataRecord m_record;

  public CanCifDataRecord() {}
  public CanCifDataRecord(ICanDataRecord record) {
    m_record = record;
  }

  public void setCanDataRecord(ICanDataRecord record) {
    m_record = record;
  }

  public int getMessageId() {
    //Gather ID from 4 first bytes of data info
    byte data[] = m_record.getDataInfo();
    // Big-endian decode; masking each byte with 0xFF stops sign extension, so bytes 80 00 00 01
    // give 0x80000001 rather than a smeared negative value.
    return ((((int)data[0])&0xFF) << 24) +
           ((((int)data[1])&0xFF) << 16) +
           ((((int)data[2])&0xFF) << 8) +
            (((int)data[3])&0xFF);
  }

  public boolean isMessageIdExtended() {
    //Extended bit is offset 5 BIT 1
    return (m_record.getDataInfo()[4] & 0x02) != 0;
  }

  /**
   * Returns only the number of data bytes indicated by dataInfo,
   * NOT all the bytes in the record
   */
  public byte[] getData() {
    byte[] res = new byte[getDataSize()];
    // Throws if the header's length is larger than the wrapped record's data array.
    System.arraycopy(m_record.getData(), 0, res, 0, res.length);
    return res;
  }

  protected int getDataSize() {
    byte[] info = m_record.getDataInfo();
    // For protocol ids above the CIF id with a header longer than five bytes, the length spans two
    // bytes big-endian, so 01 04 gives 260. Otherwise byte 5 alone is the length, so 08 gives 8.
    return m_record.getProtocolId() > ICanProtocolConfig.PROTOCOL_IDENTIFIER_BASIC_MBX_CIF &&
           info.length > 5 ? ((info[5] & 0xFF) << 8) +
                             (info[6] & 0xFF) :
                             (info[5] & 0xFF);
  }

  public byte[] getDataInfo() {
    return m_record.getDataInfo();
  }

  public int getProtocolId() {
    return m_record.getProtocolId();
  }

  public boolean getBusErrorStatus() {
    return m_record.getBusErrorStatus();
  }

  public int getCanPort() {
    return m_record.getCanPort();
  }

  public boolean getOverFlowStatus() {
    return m_record.getOverFlowStatus();
  }

  public boolean getPortActiveStatus() {
    return m_record.getPortActiveStatus();
  }

  public boolean getProtocolActiveStatus() {
    return m_record.getProtocolActiveStatus();
  }

  public int getStatus() {
    return m_record.getStatus();
  }

  public boolean getTxErrorStatus() {
    return m_record.getTxErrorStatus();
  }

  public boolean getTxOngoingStatus() {
    return m_record.getTxOngoingStatus();
  }
}
