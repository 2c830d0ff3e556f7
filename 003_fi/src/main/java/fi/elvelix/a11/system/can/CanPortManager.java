package fi.elvelix.a11.system.can;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.spi.CrcException;
import fi.elvelix.a11.system.cop.ICopV2Command;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolConfigRead;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolConfigWrite;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolDataRead;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolInformationRead;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolRegistrationRead;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolRegistrationWrite;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolStatusRead;
import fi.elvelix.a11.system.cop.commands.CopCanbusConfigRead;
import fi.elvelix.a11.system.cop.commands.CopCanbusConfigWrite;
import fi.elvelix.aseries.system.configure.IConfiguration;

import java.io.IOException;

import org.apache.commons.logging.Log;

/**
 * <br/>
 * <p>Title: CanPortManager.java </p>
 * <p>Description: <ins>CanPortManager</ins> </p>
 */
public class CanPortManager implements ICanPortManager {

  /** Field cop */
  private ICopDriver cop;

  /** Field m_port */
  private int m_port;

  /** Field m_conf */
  private IConfiguration m_conf;

  /** Field m_active */
  private boolean m_active;

  /** Field m_timing */
  private int m_timing;

  /** Field m_baud */
  private int m_baud = 250000;

  /** Field m_autoShutdown */
  private boolean m_autoShutdown;

  /** Field m_pwrUpDisable */
  private boolean m_pwrUpDisable;

  /** Field m_log */
  private Log m_log;
  
  /** Field m_reOpenCounter */
  private int m_reOpenCounter;
  
  /** Field m_nextTryTime */
  private long m_nextTryTime;

  /** Field m_lastErrorCause */
  private int m_lastErrorCause;

  /** Field m_factory */
  private CanFactoryA11 m_factory;

  /** Field m_rdlResource */
  private int m_rdlResource;

  /**
   * Constructor for CanPortManager.java
   * @param port int
   * @param cop ICopDriver
   * @param log Log
   * @param factory ICanFactory
   */
  public CanPortManager(int port, ICopDriver cop, Log log, ICanFactory factory) {
    // The factory must be a CanFactoryA11; a failed cast is only logged, leaving m_factory null so
    // every later bus or protocol command fails with a NullPointerException.
    this.m_port = port;
    this.cop = cop;
    this.m_log = log;

    try {
      this.m_factory = (CanFactoryA11)factory;

    } catch (Exception e) {
      this.m_log.error("CAN factory typecast error, expected A11 Can factory");
    }

  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#getPort()
   */
  /**
   * Method getPort
   * @return int
   */
  public int getPort() {
    return this.m_port;
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#setConfigurable(fi.elvelix.aseries
   * .system.configure.IConfiguration)
   */
  /**
   * Method setConfigurable
   * @param configuration IConfiguration
   */
  public void setConfigurable(IConfiguration configuration) {
    this.m_conf = configuration;

    try {
      // Configuration keys are the port number followed by the suffix, e.g. port 1 reads
      // "1.activate". Only the exact string "true" enables a flag; a missing key reads as false.
      this.m_active = "true".equals(getConf(".activate"));

      String baudCfg = getConf(".baudrate");

      if (baudCfg != null) {
        // A non-numeric baud rate throws, is logged, and skips the remaining keys, so autoShutdown
        // and pwrUpDisable keep their earlier values.
        this.m_baud = Integer.parseInt(baudCfg);
      }

      this.m_autoShutdown = "true".equals(getConf(".autoShutdown"));
      this.m_pwrUpDisable = "true".equals(getConf(".pwrUpDisable"));

    } catch (Exception e) {
      e.printStackTrace();
      this.m_log.error("[CAN] configuration error:" + e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#getActivity()
   */
  /**
   * Method getActivity
   * @return boolean
   */
  public boolean getActivity() {
    return this.m_active;
  }

  /**
   * Method setConfig.
   * @param key String
   * @param val String
   */
  private void setConfig(String key, String val) {
    // With no configuration attached, setters change only the in-memory value and nothing is
    // persisted.
    if (this.m_conf != null) {
      this.m_conf.setProperty(this.m_port + key, val);
    }
  }

  /**
   * Method getConf.
   * @param key String
   * @return String
   */
  private String getConf(String key) {
    if (this.m_conf != null) {
      return this.m_conf.getProperty(this.m_port + key);
    }

    return null;
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#getBusSpeed()
   */
  /**
   * Method getBusSpeed
   * @return int
   */
  public int getBusSpeed() {
    return m_baud;
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#setBusSpeed(int)
   */
  /**
   * Method setBusSpeed
   * @param busSpeed int
   */
  public void setBusSpeed(int busSpeed) {
    this.m_baud = busSpeed;
    setConfig(".baudrate", Integer.toString(m_baud));
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#getAutoShutdownStatus()
   */
  /**
   * Method getAutoShutdownStatus
   * @return boolean
   */
  public boolean getAutoShutdownStatus() {
    return m_autoShutdown;
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#setAutoShutdown(boolean)
   */
  /**
   * Method setAutoShutdown
   * @param status boolean
   */
  public void setAutoShutdown(boolean status) {
    m_autoShutdown = status;

    String b = "false";

    if (status) {
      b = "true";
    }

    setConfig(".autoShutdown", b);
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#getPwrupDisableStatus()
   */
  /**
   * Method getPwrupDisableStatus
   * @return boolean
   */
  public boolean getPwrupDisableStatus() {
    return m_pwrUpDisable;
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#setPwrupDisable(boolean)
   */
  /**
   * Method setPwrupDisable
   * @param status boolean
   */
  public void setPwrupDisable(boolean status) {
    m_pwrUpDisable = status;

    String b = "false";

    if (status) {
      b = "true";
    }

    setConfig(".pwrUpDisable", b);
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#activateCanBus(boolean)
   */
  /**
   * Method activateCanBus
   * @param activate boolean
   * @throws IOException
   */
  public void activateCanBus(boolean activate) throws IOException {
    // The desired bus settings are built first and compared against what the device reports, so an
    // unchanged configuration sends no write at all.
    CopCanbusConfigWrite wr = m_factory.getCopCanbusConfigWrite(m_port);
    // The pwrUpDisable flag is passed straight into setAutoPowerUp, exactly as stored.
    wr.setAutoPowerUp(m_pwrUpDisable);
    wr.setAutoshutdown(m_autoShutdown);
    wr.setBusSpeed(m_baud);
    wr.activate(activate);

    try {
      CopCanbusConfigRead rd = m_factory.getCopCanbusConfigRead(m_port);
      cop.sendCommand(rd);

      if (!rd.settingsEqual(wr)) {
        // An already active bus is switched off before new settings are written, so the new speed
        // and flags are applied from an inactive state.
        if (rd.isActive() && activate) {
          CopCanbusConfigWrite deactivate = m_factory.getCopCanbusConfigWrite(m_port);
          deactivate.activate(false);
          cop.sendCommand(deactivate);
        }

        cop.sendCommand(wr);
      }

      // The activation state is recorded and stored only when no CRC error escaped; if handleCrc
      // rethrows, m_active and the stored configuration stay unchanged.
      m_active = activate;

      String b = "false";

      if (activate) {
        b = "true";
      }

      setConfig(".activate", b);

      if (m_conf != null) {
        m_conf.store();
      }

    } catch (CrcException e) {
      handleCrc(e, " activate can ", null);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#configureProtocol(fi.elvelix.
   * a11.system.can.ICanProtocolConfig, boolean)
   */
  /**
   * Method configureProtocol
   * @param config ICanProtocolConfig
   * @param refreshBus boolean
   * @throws IOException
   */
  public void configureProtocol(ICanProtocolConfig config, boolean refreshBus) throws IOException {
    CopCanProtocolConfigWrite wr = m_factory.getCopCanProtocolConfigWrite(m_port, config);

    try {
      CopCanProtocolConfigRead rd = m_factory.getCopCanProtocolConfigRead(m_port, config.getProtocolId());
      cop.sendCommand(rd);

      // The protocol configuration is rewritten only when the device's current settings differ
      // from the requested ones.
      if (!rd.settingsResponseEqual(wr)) {
        cop.sendCommand(wr);
      }
    } catch (CrcException e) {
      handleCrc(e, " protocol config ",config);
    }
    // The bus refresh runs even when the protocol configuration hit a CRC error that handleCrc
    // absorbed.
    if (refreshBus) {
      activateCanBus(true);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#readProtocolConfiguration(fi.
   * elvelix.a11.system.can.ICanProtocolConfig)
   */
  /**
   * Method readProtocolConfiguration
   * @param config ICanProtocolConfig
   * @throws IOException
   */
  public void readProtocolConfiguration(ICanProtocolConfig config) throws IOException {
    CopCanProtocolConfigRead rd = m_factory.getCopCanProtocolConfigRead(m_port, config);
    try {
      cop.sendCommand(rd);
    } catch (CrcException e) {
      handleCrc(e, " read protocol config ",config);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#register(fi.elvelix.a11.system.
   * can.ICanProtocolConfig)
   */
  /**
   * Method register
   * @param config ICanProtocolConfig
   * @throws IOException
   * @throws IllegalArgumentException
   */
  public void register(ICanProtocolConfig config) throws IOException, IllegalArgumentException {
    CopCanProtocolRegistrationWrite wr = m_factory.getCopCanProtocolRegistrationWrite(m_port, config);
    try {
      cop.sendCommand(wr);
    } catch (CrcException e) {
      handleCrc(e, " register ", config);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#readRegistration(fi.elvelix.a11
   * .system.can.ICanProtocolConfig)
   */
  /**
   * Method readRegistration
   * @param config ICanProtocolConfig
   * @throws IOException
   */
  public void readRegistration(ICanProtocolConfig config) throws IOException {
    CopCanProtocolRegistrationRead rd = m_factory.getCopCanProtocolRegistrationRead(m_port, config);
    try {
      cop.sendCommand(rd);
    } catch (CrcException e) {
      handleCrc(e, " registration read ", config);
    }
  }

  /**
   * Method handleCrc.
   * @param e CrcException
   * @param action String
   * @param config ICanProtocolConfig
   * @throws CrcException
   */
  private void handleCrc(CrcException e, String action, ICanProtocolConfig config) throws CrcException {
    // Cause 10 attempts recovery and is absorbed until the reopen counter passes MAX_RETRY_COUNT.
    // Every other cause is rethrown, and it is logged only when it differs from the previous
    // cause, which keeps a repeating error from flooding the log.
    int cause = e.getCrcExceptionCause();
    switch (cause) {
      case 10:
      {
        try {
          // The status is read and inspected only when a config is given; a null config still
          // counts toward the reopen counter below.
          CanStatusRecord statusRec = null;
          if(config!=null) {
            protocolStatusRead(config);
            CanStatusRecord[] recs = config.getProtocolStatuses();
            // Only the last status record is inspected.
            statusRec = recs[recs.length - 1];
          }

          if (statusRec != null && statusRec.getTxErrorStatus()) {
            Thread.sleep(500);

            // The bus is reactivated only when the last record shows a transmit error and the port
            // is inactive.
            if (!statusRec.getPortActiveStatus()) {
              activateCanBus(true);
              Thread.sleep(10);
            }
          }
          m_reOpenCounter++;
          if(m_reOpenCounter > MAX_RETRY_COUNT)
          {
              // The back-off grows one second per reopen and is capped at 60 s; for example, a
              // fourth failure blocks the port for 4000 ms.
              m_nextTryTime = System.currentTimeMillis()+Math.min(m_reOpenCounter*1000,60000);                       
              // The catch below passes this rethrow on, so the caller is told.
              throw e;
          }
          this.m_log.warn("[CAN] Exception detected, actions taken:" + action + e.getCrcExceptionCause() + " " + e);

        } catch (Exception ex) {
          if (ex == e) throw e;
          ex.printStackTrace();
        }
      }
        break;

      default:
      {
        if (m_lastErrorCause != cause) {
          this.m_log.error("[CAN] Exception detected, no action taken:" + action + e.getCrcExceptionCause() + " " + e);
          m_lastErrorCause = cause;
        }
        throw e;
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#write(fi.elvelix.a11.system.can
   * .ICanProtocolConfig, fi.elvelix.a11.system.can.ICanProtocolData)
   */
  /**
   * Method write
   * @param config ICanProtocolConfig
   * @param data ICanProtocolData
   * @throws IOException
   */
  public synchronized void write(ICanProtocolConfig config, ICanProtocolData data) throws IOException {
    // While a back-off is pending, the port is refused without contacting the device.
    if(m_nextTryTime>System.currentTimeMillis())
    {
        throw new IOException("PORT UNAVAILABLE UNTIL NEXT RETRY");
    }    
    ICopV2Command wcmd = m_factory.getCopCanProtocolWrite(m_port, config, data);
    retryLoop(wcmd, " write ", config);   
  }

  private static final int MAX_RETRY_COUNT  = 3;
  
  // one initial attempt plus MAX_RETRY_COUNT retries
  private void retryLoop(ICopV2Command cmd, String action, ICanProtocolConfig config) throws IOException {
      int cnt=0;
      // cnt++ <= 3 allows four sends in total. Any success clears both the back-off and the reopen
      // counter.
      while(cnt++<=MAX_RETRY_COUNT)
      {
          try {              
              cop.sendCommand(cmd);
              m_nextTryTime = 0;
              m_reOpenCounter = 0;
              break;
          } catch (CrcException e) {
              handleCrc(e, action, config);                   
          }
      }
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#read(fi.elvelix.a11.system.can
   * .ICanProtocolConfig, fi.elvelix.a11.system.can.ICanProtocolData)
   */
  /**
   * Method read
   * @param config ICanProtocolConfig
   * @param data ICanProtocolData
   * @throws IOException
   */
  public synchronized void read(ICanProtocolConfig config, ICanProtocolData data) throws IOException {
    if(m_nextTryTime>System.currentTimeMillis())
    {
        throw new IOException("PORT UNAVAILABLE UNTIL NEXT RETRY");
    }    
    CopCanProtocolDataRead rd = m_factory.getCopCanProtocolDataRead(m_port, config, data);
    try {
      cop.sendCommand(rd);
      // A successful read clears the back-off time but not the reopen counter.
      m_nextTryTime = 0;
    } catch (CrcException e) {
      handleCrc(e, " read ",config);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#protocolStatusRead(fi.elvelix
   * .a11.system.can.ICanProtocolConfig)
   */
  /**
   * Method protocolStatusRead
   * @param config ICanProtocolConfig
   * @throws IOException
   */
  public synchronized void protocolStatusRead(ICanProtocolConfig config) throws IOException {
    CopCanProtocolStatusRead rd = m_factory.getCopCanProtocolStatusRead(m_port, config);
    try {
      cop.sendCommand(rd);
    } catch (CrcException e) {
      handleCrc(e, " protocol status read ", null);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#readAllStatuses()
   */
  /**
   * Method readAllStatuses
   * @return CanStatusRecord[]
   * @throws IOException
   */
  public CanStatusRecord[] readAllStatuses() throws IOException {
    // Port 0 with a null config is used for reading all statuses, unlike the other reads, which
    // use this manager's port.
    CopCanProtocolStatusRead rd = m_factory.getCopCanProtocolStatusRead(0, null);
    try {
      cop.sendCommand(rd);
    } catch (CrcException e) {
      handleCrc(e, " protocol status read ", null);
    }

    // If a CRC error was absorbed, this returns whatever the unanswered command holds.
    return rd.getProtocolStatuses();
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#protocolInformationRead(fi.
   * elvelix.a11.system.can.ICanProtocolConfig)
   */
  /**
   * Method protocolInformationRead
   * @param config ICanProtocolConfig
   * @return CopCanProtocolInformationRead
   * @throws IOException
   */
  public synchronized CopCanProtocolInformationRead protocolInformationRead(ICanProtocolConfig config)
      throws IOException {
    CopCanProtocolInformationRead rd = m_factory.getCopCanProtocolInformationRead(m_port, config);

    try {
      cop.sendCommand(rd);
    } catch (CrcException e) {
      handleCrc(e, " protocol information read ",config);
    }

    return rd;
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#nextRetryTime()
   */
  /**
   * Method nextRetryTime
   * @return long
   */
  public long nextRetryTime() {
    return m_nextTryTime;
  }

  /*
   * (non-Javadoc)
   *
   * @see fi.elvelix.a11.system.can.ICanPortManager#resourceReserve(int)
   */
  /**
   * Method resourceReserve
   * @param resource int
   */
  public void resourceReserve(int resource) {
    // Negative values release the resource; the total is clamped so it never drops below 0.
    m_rdlResource += resource;

    if (m_rdlResource < 0) {
      m_rdlResource = 0;
    }
  }

    public int autoDetectCanSpeed(boolean s) throws IOException {
        CopCanbusConfigRead rd = m_factory.getCopCanbusConfigRead(m_port);
        cop.sendCommand(rd);

        CopCanbusConfigWrite wr= m_factory.getCopCanbusConfigWrite(m_port);
        wr.setAutoPowerUp(true);
        wr.setAutoshutdown(false);
        // A bus speed of -1 requests speed detection. The device is then polled once per second
        // for up to about 5 s, until it reports a speed other than -1 or 0.
        wr.setBusSpeed(-1);
        wr.activate(true);

        cop.sendCommand(wr);
        int bs = 0xff;
        long end = System.currentTimeMillis()+5000;
        do {
            try {
                Thread.sleep(1000);
                CopCanbusConfigRead rd1 = m_factory.getCopCanbusConfigRead(m_port);
                cop.sendCommand(rd1);
                bs = rd1.getBusSpeed();
                if(bs != -1 && bs != 0) {
                    break;
                }
            } catch (Exception ignore) {}
        } while(end>System.currentTimeMillis());
        // When s is true, the settings that were read beforehand are restored, with only the
        // detected speed replacing the old one if detection succeeded.
        if(s) {
            wr.setAutoPowerUp(rd.getAutoPowerUp());
            wr.setAutoshutdown(rd.getAutoshutdown());
            wr.setBusSpeed(rd.getBusSpeed());
            if(bs != -1 && bs != 0) {
                wr.setBusSpeed(bs);
            }
            cop.sendCommand(wr);
        }
        // If detection fails, m_baud keeps its previous value.
        if(bs != -1 && bs != 0 && bs != 0xff) {
            m_baud = bs;
        }
        return bs;
    }

    public void configure(IConfiguration conf) {
        // The bus is reconfigured only on the first call, or when a watched key differs.
        if(compare(conf)) {
            setConfigurable(conf);
            boolean active = m_active;
            try {
                // The bus is always deactivated first and reactivated only if the new
                // configuration marks it active, so the new settings take effect.
                activateCanBus(false);
                if(active) {
                    activateCanBus(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  
    }

    private boolean compare(IConfiguration conf) {
        if(m_conf == null) {
            return true;
        }
        boolean differ = false;

        differ |= checkChanged(".activate", conf);
        differ |= checkChanged(".baudrate", conf);
        differ |= checkChanged(".autoShutdown", conf);
        differ |= checkChanged(".pwrUpDisable", conf);
        
        return differ;
    }

    private boolean checkChanged(String key, IConfiguration conf) {
        try {
            // The new configuration is looked up under "<port><key>", as the current one is.
            // A missing key throws inside the try and counts as a change.
            return !conf.getProperty(m_port+key).equals(getConf(key));
        } catch(Exception e) {
            return true;
        }
    }
}
