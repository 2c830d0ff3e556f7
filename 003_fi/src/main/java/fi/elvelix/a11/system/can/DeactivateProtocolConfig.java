package fi.elvelix.a11.system.can;

/**
 * <br/>
 * <p>Title: DeactivateProtocolConfig.java </p>
 * <p>Description: <ins>DeactivateProtocolConfig</ins> </p>
 */
public class DeactivateProtocolConfig
    implements ICanProtocolConfig
{

  /**
   * Field DEACTIVATE
   */
  private final static byte[] DEACTIVATE = new byte[2];
  
  /**
   * Field m_protocol
   */
  private int m_protocol;
  
  /**
   * Constructor for DeactivateProtocolConfig.java
   * @param pId int
   */
  public DeactivateProtocolConfig(int pId)
    {
          // The settings returned are all zero, and their length depends on the protocol id: 3
          // bytes for ids 1 and 3, 4 bytes for id 2, and 2 bytes for any other id.
          m_protocol = pId;
    }

  /**
   * @see fi.elvelix.a11.system.can.ICanProtocolConfig#getCanBusStatus()
   * Method getCanBusStatus
   * @return int
   */
  public int getCanBusStatus(){return 0;}

  /**
   * @see fi.elvelix.a11.system.can.ICanProtocolConfig#setCanbusStatus(int)
   * Method setCanbusStatus
   * @param status int
   */
  public void setCanbusStatus(int status) {}

  /**
   * @see fi.elvelix.a11.system.can.ICanProtocolConfig#getProtocolId()
   * Method getProtocolId
   * @return int
   */
  public int getProtocolId(){return m_protocol;}

  /**
   * @see fi.elvelix.a11.system.can.ICanProtocolConfig#getProtocolSettings()
   * Method getProtocolSettings
   * @return byte[]
   */
  public byte[] getProtocolSettings(){return (m_protocol==1||m_protocol==3)?new byte[3]:m_protocol==2?new byte[4]:DEACTIVATE ;}

  /**
   * @see fi.elvelix.a11.system.can.ICanProtocolConfig#setProtocolSettings(byte[])
   * Method setProtocolSettings
   * @param settings byte[]
   */
  public void setProtocolSettings(byte[] settings) {}

  /**
   * @see fi.elvelix.a11.system.can.ICanProtocolConfig#getProtocolRegistration()
   * Method getProtocolRegistration
   * @return byte[]
   */
  public byte[] getProtocolRegistration(){return null;}

  /**
   * @see fi.elvelix.a11.system.can.ICanProtocolConfig#setProtocolRegistration(byte[])
   * Method setProtocolRegistration
   * @param registration byte[]
   */
  public void setProtocolRegistration(byte[] registration) {}

  /**
   * @see fi.elvelix.a11.system.can.ICanProtocolConfig#getProtocolStatuses()
   * Method getProtocolStatuses
   * @return CanStatusRecord[]
   */
  public CanStatusRecord[] getProtocolStatuses(){return null;}

  /**
   * @see fi.elvelix.a11.system.can.ICanProtocolConfig#setProtocolStatuses(fi.elvelix.a11.system.can.CanStatusRecord[])
   * Method setProtocolStatuses
   * @param statuses CanStatusRecord[]
   */
  public void setProtocolStatuses(CanStatusRecord[] statuses) {}

  /**
   * Method getListCount
   * @return int
   */
  public int getListCount(){return 0;}

  /**
   * Method isStatusOk
   * @return boolean
   */
  public boolean isStatusOk(){return true;}

  /**
   * Method getSimpleProtocolConfig
   * @return ICanProtocolSimpleSetting
   */
  public ICanProtocolSimpleSetting getSimpleProtocolConfig(){ return null;}

  /**
   * Method setSimpleProtocolConfig
   * @param setting ICanProtocolSimpleSetting
   */
  public void setSimpleProtocolConfig(ICanProtocolSimpleSetting setting){}
}
