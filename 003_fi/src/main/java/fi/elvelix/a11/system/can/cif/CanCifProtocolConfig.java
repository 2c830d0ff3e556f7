/*
 * Builds and parses the CIF settings block exchanged with a port. The block holds two settings
 * bytes, a count byte, then each list item's binary form in insertion order. byteCount keeps the
 * items' total length so getProtocolSettings can size its array, which is why items must go
 * through insertListItemProtocolData. Bus status and status records are only stored here for the
 * caller. Registration is not used.
 */
package fi.elvelix.a11.system.can.cif;

import fi.elvelix.a11.system.can.CanProtocolListItem;
import fi.elvelix.a11.system.can.CanStatusRecord;
import fi.elvelix.a11.system.can.ICanListItem;
import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.can.ICanProtocolSimpleSetting;

import java.util.Enumeration;
import java.util.Vector;

public class CanCifProtocolConfig implements ICanProtocolConfig {
  protected int m_protocol;
  protected int m_canBusStatus;
  protected CanStatusRecord []m_protocolStatusRecords;

  private ICanProtocolSimpleSetting m_settings;

  private Vector m_list;
  
  /**
   * Sum of getBinaryLength over the items in m_list; reset zeroes it together with the list.
   */
  int byteCount = 0;

  public CanCifProtocolConfig() {
    m_protocol = ICanProtocolConfig.PROTOCOL_IDENTIFIER_BASIC_MBX_CIF;
    m_list = new Vector();
    m_settings = new CanCifSimpleSettings();
  }

  /**
   * At most 14 list items are accepted.
   */
  public void insertListItemProtocolData(ICanListItem item)  {
    // Fourteen items fit; the fifteenth throws and leaves the list and byteCount unchanged.
    if(m_list.size() < 14) {
      m_list.addElement(item);
      byteCount += item.getBinaryLength();
    } else {
      throw new IllegalArgumentException("CAN CIF Protocol too many IDs");
    }
  }

  /**
   * Clears items and status records but keeps the settings and bus status; CanCifManager calls
   * this before each read so its reused read config starts empty.
   */
  public void reset() {
    m_list.removeAllElements();
    byteCount = 0;
    m_protocolStatusRecords = null;
  }

  public Enumeration getListItemProtocolData() {
    return (m_list.elements());
  }

  public void setSimpleProtocolConfig(ICanProtocolSimpleSetting settings) {
    m_settings = settings;
  }

  public ICanProtocolSimpleSetting getSimpleProtocolConfig() {
    return m_settings;
  }

  public byte[] getProtocolSettings() {
    //CIF CAN protocol settings parameter size depends on
    //information given in the parameter itself
    byte data[] = new byte[m_settings.getSettingsBinaryLength() + 1 + byteCount];
    int offset = m_settings.getSettingsBinaryLength();
    System.arraycopy(m_settings.getSettingsAsBytes(), 0, data, 0, offset);
    data[offset++] = (byte)m_list.size();
    Enumeration e = getListItemProtocolData();
    while (e.hasMoreElements()) {
      ICanListItem item = (ICanListItem)e.nextElement();
      offset = copyListToOffset(offset, data, item);
    }
    return data;
  }

  /**
   * @return next offset
   */
  private int copyListToOffset(int offset, byte[] data, ICanListItem item) {
    int size = item.getBinaryLength();
    // Copies exactly getBinaryLength bytes, so each item's binary form must be at least that long.
    System.arraycopy(item.getListItemAsBinary(), 0, data, offset, size);
    return offset+size;
  }

  public int getProtocolId() {
    return m_protocol;
  }

  public byte[] getProtocolRegistration() {
    //CIF CAN protocol registration returns always null
    //since it is not supported.
    return null;
  }

  public void setCanbusStatus(int status) {
    m_canBusStatus = status;
  }

  public boolean isStatusOk() {
    return m_canBusStatus == 0x03;
  }

  public int getCanBusStatus() {
    return m_canBusStatus;
  }

  public void setProtocolSettings(byte[] protocolData) {
    int offset = 0;
    // Settings are rebuilt from the block, replacing any settings object set earlier; reset then
    // drops the old items.
    m_settings = new CanCifSimpleSettings();
    m_settings.parseConfigurationBytes(offset, protocolData);
    offset += m_settings.getSettingsBinaryLength();
    this.reset();
    // A block holding only the settings bytes carries no list. Parsing stops at the count, at the
    // end of the data, or at an item returning a nonpositive offset, and such an item is not
    // added.
    if(protocolData.length > 2) {
      int count = protocolData[offset++] &0xFF;
      while (offset > 0 && offset <protocolData.length && count-- > 0) {
        ICanListItem item = new CanProtocolListItem();
        offset = item.parseConfigurationBytes(offset, protocolData);
        if(offset > 0) {
          this.insertListItemProtocolData(item);
        }
      }
    }
  }

  public void setProtocolRegistration(byte[] protocolData) {
    //CIF does not implement registration
  }

  public void setProtocolStatuses(CanStatusRecord[] protocolStatuses) {
    // A null or empty array leaves the earlier records in place.
    if(protocolStatuses != null && protocolStatuses.length > 0) {
      m_protocolStatusRecords = protocolStatuses;
    }
  }

  public CanStatusRecord[] getProtocolStatuses() {
    return m_protocolStatusRecords;
  }

  public int getListCount() {
    return m_list.size();
  }
}
