/*
 * Declares a protocol's basic flags, reachable by integer index and convertible to and from a
 * fixed-length byte block.
 */
package fi.elvelix.a11.system.can;

public interface ICanProtocolSimpleSetting {
  public void setProtocolActiveSetting(boolean useCan);
  public boolean getActivationStatus();
  public int getSettingsBinaryLength();
  public byte [] getSettingsAsBytes();
  public void parseConfigurationBytes(int offset, byte []data);
  public int getSetting(int index);
  public void setSetting(int index, int value);

}
