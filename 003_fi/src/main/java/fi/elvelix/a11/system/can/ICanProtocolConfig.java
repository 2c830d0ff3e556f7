/*
 * Describes one protocol's configuration as exchanged with a port manager: protocol id, settings
 * and registration bytes, bus status and status records, and list-item count. In
 * CanCifProtocolConfig, isStatusOk holds only for bus status 0x03.
 */
package fi.elvelix.a11.system.can;

public interface ICanProtocolConfig {
  public final static int PROTOCOL_IDENTIFIER_BASIC_MBX_CIF = 1;
  public final static int PROTOCOL_IDENTIFIER_FMS = 2;

  public int getProtocolId();
  public byte []getProtocolSettings();
  public void setProtocolSettings(byte []protocolData);
  public void setProtocolRegistration(byte []protocolData);
  public byte []getProtocolRegistration();
  public void setProtocolStatuses(CanStatusRecord []protocolStatuses);
  public CanStatusRecord [] getProtocolStatuses();
  public void setCanbusStatus(int status);
  public int getCanBusStatus();
  public boolean isStatusOk();
  public int getListCount();
  public void setSimpleProtocolConfig(ICanProtocolSimpleSetting settings);
  public ICanProtocolSimpleSetting getSimpleProtocolConfig();
}
