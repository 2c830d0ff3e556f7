package fi.elvelix.a11.system.can;

/**
 * <br/>
 * <p>Title: CanStatusRecord.java </p>
 * <p>Description: <ins>CanStatusRecord</ins> </p>
 */
public class CanStatusRecord {
  /**
   * Field m_canPort
   */
  private int m_canPort;
  
  /**
   * Field protocolId
   */
  private int protocolId;
  
  /**
   * Field status
   */
  private int status;
  
  /**
   * Field busError
   */
  private int busError;
  
  /**
   * Field rxDataTotalLength
   */
  private int rxDataTotalLength;
  
  /**
   * Field rxMessageCount
   */
  private int rxMessageCount;
  
  /**
   * Field statusData
   */
  private byte[] statusData;

  /**
   * Method getCanPort
   * @return int
   */
  public int getCanPort() {
  
    return m_canPort;
  }

  /**
   * Method setCanPort
   * @param canPort int
   */
  public void setCanPort(int canPort) {
  
    this.m_canPort = canPort;
  }

  /**
   * Method getProtocolId
   * @return int
   */
  public int getProtocolId() {
  
    return protocolId;
  }

  /**
   * Method setProtocolId
   * @param protocolId int
   */
  public void setProtocolId(int protocolId) {
  
    this.protocolId = protocolId;
  }

  /**
   * Method getStatus
   * @return int
   */
  public int getStatus() {
  
    return status;
  }

  /**
   * Method getPortActiveStatus
   * @return boolean
   */
  public boolean getPortActiveStatus() {
      // The status flags occupy the low six bits: 0x1 port active, 0x2 protocol active, 0x4
      // transmit error, 0x8 bus error, 0x10 overflow and 0x20 transmit ongoing.
      return ((status & 0x1) != 0);
  }

  /**
   * Method getProtocolActiveStatus
   * @return boolean
   */
  public boolean getProtocolActiveStatus() {
      return ((status & 0x2) != 0);
  }

  /**
   * Method getTxErrorStatus
   * @return boolean
   */
  public boolean getTxErrorStatus() {
      return ((status & 0x4) != 0);
  }

  /**
   * Method getBusErrorStatus
   * @return boolean
   */
  public boolean getBusErrorStatus() {
      return ((status & 0x8) != 0);
  }

  /**
   * Method getOverFlowStatus
   * @return boolean
   */
  public boolean getOverFlowStatus() {
      return ((status & 0x10) != 0);
  }

  /**
   * Method getTxOngoignStatus
   * @return boolean
   */
  public boolean getTxOngoignStatus() {
      return ((status & 0x20) != 0);
  }

  /**
   * Method setStatus
   * @param status int
   */
  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * Method getBusError
   * @return int
   */
  public int getBusError() {

    return busError;
  }

  /**
   * Method setBusError
   * @param busError int
   */
  public void setBusError(int busError) {

    this.busError = busError;
  }

  /**
   * Method getRxDataTotalLength
   * @return int
   */
  public int getRxDataTotalLength() {

    return rxDataTotalLength;
  }

  /**
   * Method setRxDataTotalLength
   * @param rxDataTotalLength int
   */
  public void setRxDataTotalLength(int rxDataTotalLength) {

    this.rxDataTotalLength = rxDataTotalLength;
  }

  /**
   * Method getRxMessageCount
   * @return int
   */
  public int getRxMessageCount() {

    return rxMessageCount;
  }

  /**
   * Method setRxMessageCount
   * @param rxMessageCount int
   */
  public void setRxMessageCount(int rxMessageCount) {

    this.rxMessageCount = rxMessageCount;
  }

  /**
   * Method getProtocolStatusData
   * @return byte[]
   */
  public byte[] getProtocolStatusData() {
    return statusData;
  }

  /**
   * Method setStatusData
   * @param statusData byte[]
   */
  public void setStatusData(byte[] statusData) {
    this.statusData = statusData;
  }
  
  /**
   * Method parseStatusRecord
   * @param off int
   * @param data byte[]
   * @return CanStatusRecord
   */
  public static CanStatusRecord parseStatusRecord(int off, byte[] data)
  {
    CanStatusRecord ret = new CanStatusRecord();
    
    // The port is taken as a signed byte, while the other fields are masked to unsigned values.
    ret.setCanPort(data[off]);
    ret.setProtocolId(data[off+1]&0xff);
    ret.setStatus(data[off + 2] & 0xff);
    ret.setBusError(data[off+3]&0xff);
    // The total length is 16-bit big-endian, e.g. bytes 0x01, 0x2C give 300.
    ret.setRxDataTotalLength(((data[off+4]&0xff)<<8)+(data[off+5]&0xff));
    ret.setRxMessageCount(data[off+6]&0xff);
    // An 8-byte header is followed by stdLen bytes of status data. When the length is 0, the
    // status data stays null.
    int stdLen = data[off+7]&0xff;
    if(stdLen>0)
    {
      byte[] statusData = new byte[stdLen];
      System.arraycopy(data,off+8,statusData,0,statusData.length);
      ret.setStatusData(statusData);
    }
    return ret;
  }

  /**
   * Method calculateNextRecordOffset
   * @param off int
   * @param data byte[]
   * @return int
   */
  public static int calculateNextRecordOffset(int off, byte[] data)
  {
    int stdLen = data[off+7]&0xff;
    int ret = off+stdLen+8;
    // An offset at or past the end of the buffer returns -1, which means there is no further
    // record.
    if(ret>=data.length)
    {
      return -1;
    }
    return ret;
  }
  
  
}
