package fi.elvelix.a11.system.can.cif;

import fi.elvelix.a11.system.can.AbstractCanProtocolManager;
import fi.elvelix.a11.system.can.CanProtocolListItem;
import fi.elvelix.a11.system.can.ICanDataRecord;
import fi.elvelix.a11.system.can.ICanListItem;
import fi.elvelix.a11.system.can.ICanPortManager;
import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.can.ICanProtocolData;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;

/**
 * CIF protocol manager. List items are keyed by the items themselves and properties are stored
 * under "<port>.cif.".
 */
public class CanCifManager extends AbstractCanProtocolManager implements Runnable {
  protected ICanProtocolConfig m_protConf;
  protected Hashtable m_list = new Hashtable();
  protected ICanProtocolConfig m_readConf;

  public CanCifManager(ICanPortManager port, Log log) {
    super(port, log);
  }

  public synchronized void setConfigurable(IConfiguration conf) {
    m_conf = conf;
    if(m_conf == null) return;

    checkSetting();
    m_setting.setSetting(CanCifSimpleSettings.SETTING_USE_EXTENDED,
        getConf("extended"));
    m_setting.setSetting(CanCifSimpleSettings.SETTING_USE_PGN,
        getConf("pgn"));
    m_setting.setSetting(CanCifSimpleSettings.SETTING_BUFFERED,
        getConf("buffer"));
    m_setting.setSetting(CanCifSimpleSettings.SETTING_REQUIRE_UNIQUE,
        getConf("unique"));
    // Reads listItem.0, listItem.1 and so on until the first missing or empty key. An entry that
    // fails to parse is logged and skipped without ending the loop.
    int i = 0;
    String listItem = getConfString("listItem."+i++);
    while(listItem != null && !"".equals(listItem)) {
      try {
        ICanListItem item = new CanProtocolListItem();
        item.parseConfigurationBytes(0, HexUtils.convert(listItem));
        m_list.put(item, item);
      } catch(Exception e) {
        m_log.warn("[CIF] configuration failed parsing listItem:"+i+" "+listItem);
      }
      listItem = getConfString("listItem."+i++);
    }
  }

  protected void checkSetting(){
    if(m_setting == null) {
      m_setting = new CanCifSimpleSettings();
    }
  }

  public void persistSettings() {
    if(m_conf != null) {
      setConfig("extended",
          m_setting.getSetting(CanCifSimpleSettings.SETTING_USE_EXTENDED));
      setConfig("pgn",
          m_setting.getSetting(CanCifSimpleSettings.SETTING_USE_PGN));
      setConfig("buffer",
          m_setting.getSetting(CanCifSimpleSettings.SETTING_BUFFERED));
      setConfig("unique",
          m_setting.getSetting(CanCifSimpleSettings.SETTING_REQUIRE_UNIQUE));
      // The Hashtable order is not fixed, so stored indexes can change between saves. Keys left
      // over from a longer earlier list are not removed, but the empty key written after the last
      // item ends the list when it is read back.
      Enumeration e = m_list.elements();
      int i = 0;
      while(e.hasMoreElements()) {
        try {
          ICanListItem item = (ICanListItem)e.nextElement();
          setConfig("listItem."+i++,
              HexUtils.convert(item.getListItemAsBinary()));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      setConfig("listItem."+i, "");
      m_conf.store();
    }
  }

  private void setConfig(String property, int value) {
    // Only 1 is stored as "true"; 0 and -1 are both stored as "false".
    setConfig(property, value == 1 ? "true" : "false");
  }
  private void setConfig(String property, String value) {
    if(m_conf != null) {
      m_conf.setProperty(m_port.getPort()+".cif."+property, value);
    }
  }

  private String getConfString(String property) {
    if(m_conf != null) {
      return m_conf.getProperty(m_port.getPort()+".cif."+property);
    }
    return null;
  }

  private int getConf(String property) {
    if(m_conf != null) {
      // The lookup key matches the one used by the string getters and the setters.
      return "true".equals(m_conf.getProperty(
          m_port.getPort()+".cif."+property)) ? 1 : 0;
    }
    return 0;
  }


  /**
   * Writes the current settings and list items to the port with the given
   * activation state and starts or stops polling accordingly.
   */
  public synchronized void activate(boolean active) throws IllegalArgumentException, IOException {
    checkSetting();
    m_setting.setProtocolActiveSetting(active);
    CanCifProtocolConfig config = new CanCifProtocolConfig();
    config.setSimpleProtocolConfig(m_setting);
    Enumeration e = m_list.elements();
    while(e.hasMoreElements()) {
      // More than 14 items makes the config throw IllegalArgumentException, and then the port is
      // not configured.
      config.insertListItemProtocolData((ICanListItem)e.nextElement());
    }
    m_port.configureProtocol(config, active);
    // Stored only after configureProtocol succeeds, so sendMessage keeps using the previous config
    // if the write fails.
    m_protConf = config;
    if(active) {
      // A separate config for reads, so the status they collect does not overwrite the
      // configuration last written.
      m_readConf = new CanCifProtocolConfig();
      m_readConf.setSimpleProtocolConfig(m_setting);
    }
    handleThread(active, this);
  }

  public void addListItem(ICanListItem list) throws IllegalArgumentException {
    //TODO validate the list item after it has been defined.
    //(Must disallow certain list item types in CIF protocol.
    //Must disallow list items that have different write message size than others)
    m_list.put(list, list);
  }

  public void clearListItems() {
    m_list = new Hashtable();
  }

  int getListItemCount() {
    return m_list.size();
  }

  /**
   * The protocol has been activated, but it is not ensured that it is running.
   * The sendMessage will allways throw an exception if CAN CIF was not successfully
   * activated
   * @see fi.elvelix.a11.system.can.ICanProtocolManager#sendMessage(fi.elvelix.a11.system.can.ICanProtocolData)
   */
  public synchronized void sendMessage(ICanProtocolData data) throws IOException {
    // Data that is not CIF, or a call made before activation, raises IllegalArgumentException and
    // not IOException.
    if(data.getProtocol() == ICanProtocolConfig.PROTOCOL_IDENTIFIER_BASIC_MBX_CIF &&
       m_protConf != null && m_setting.getActivationStatus())
      m_port.write(m_protConf, data);
    else throw new IllegalArgumentException("[CIF] invalid protocol or not active");
  }

  public synchronized ICanDataRecord[] read() throws IOException{
    CanCifData data = new CanCifData();
    ((CanCifProtocolConfig)m_readConf).reset();
    m_port.read(m_readConf, data);
    ICanDataRecord []recs = data.getParsedData();
    // Bus status is checked after every read, including reads that return nothing.
    checkCanBus(m_readConf.getCanBusStatus());
    return recs;
  }
  
  public void configure(IConfiguration conf) {
    //Configure CIF only if changes;
    String key = m_port.getPort()+".cif.";
    // Does nothing unless a key under this port's CIF prefix has changed. The list is cleared
    // first because setConfigurable only adds items.
    if(conf.checkHasChanged(key)) {
      clearListItems();
      String activation = conf.getProperty(key+"active");
      // When no "active" property is given, the current running state is kept.
      boolean active = m_running;
      if(activation != null) {
        active = "true".equals(activation);
      }
      setConfigurable(conf);
      try {
        activate(active);
      } catch (Exception ise) {
        ise.printStackTrace();
      }
    }
  }

}
