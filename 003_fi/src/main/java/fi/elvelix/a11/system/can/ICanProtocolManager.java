/*
 * Declares a per-port protocol manager. It holds basic settings and list items, activates the
 * protocol on the port, sends messages, and returns received records either from read or through a
 * listener registered under an access token. In CanCifManager, activate writes the settings and
 * the current list items to the port, so items added later take effect only at the next
 * activation.
 */
package fi.elvelix.a11.system.can;

import java.io.IOException;

public interface ICanProtocolManager {
  public void configureBasicSettings(ICanProtocolSimpleSetting setting);
  public ICanProtocolSimpleSetting getBasicSettings();
  public void activate(boolean activation) throws IllegalArgumentException, IOException;

  public void addListItem(ICanListItem item) throws IllegalArgumentException;
  public void clearListItems();
  public void sendMessage(ICanProtocolData data) throws IOException;
  public void setMessageListener(Object accessToken, ICanProtocolMessageListener listener);
  public void removeMessageListener(Object accessToken);

  public int getPollInterval();
  public void setPollInterval(int pollInterval);

  public boolean poll();
  public ICanDataRecord[] read() throws IOException;

  public void release();

  public void persistSettings();
  public boolean isPersistencySupported();

  public int getPort();
  public void start();
  public void stop();
  public void protocolStatusRead(ICanProtocolConfig read) throws IOException;
}
