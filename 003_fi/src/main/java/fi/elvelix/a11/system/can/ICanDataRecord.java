package fi.elvelix.a11.system.can;

/**
 * <br/>
 * <p>Title: ICanDataRecord.java </p>
 * <p>Description: <ins>ICanDataRecord</ins> </p>
 */
public interface ICanDataRecord {
  /**
   * Method getCanPort
   * @return int
   */
  public int getCanPort();
  
  /**
   * Method getProtocolId
   * @return int
   */
  public int getProtocolId();
  
  /**
   * Method getData
   * @return byte[]
   */
  public byte[] getData();
  
  /**
   * Method getDataInfo
   * @return byte[]
   */
  public byte[] getDataInfo();
  
  /**
   * Method getStatus
   * @return int
   */
  public int getStatus();
  
  /**
   * Method getPortActiveStatus
   * @return boolean
   */
  public boolean getPortActiveStatus();

  /**
   * Method getProtocolActiveStatus
   * @return boolean
   */
  public boolean getProtocolActiveStatus();

  /**
   * Method getTxErrorStatus
   * @return boolean
   */
  public boolean getTxErrorStatus();


  /**
   * Method getBusErrorStatus
   * @return boolean
   */
  public boolean getBusErrorStatus();


  /**
   * Method getOverFlowStatus
   * @return boolean
   */
  public boolean getOverFlowStatus();


  /**
   * Method getTxOngoingStatus
   * @return boolean
   */
  public boolean getTxOngoingStatus();
}
