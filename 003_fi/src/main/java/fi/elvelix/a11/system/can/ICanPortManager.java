/*
 * Declares the per-port CAN bus manager that protocol managers work through. It holds the bus
 * speed, auto-shutdown and power-up-disable flags, and switches the bus on or off. It reads or
 * writes protocol configuration, registration, message data and statuses, using ICanProtocolConfig
 * and ICanProtocolData objects such as CanCifProtocolConfig and CanCifData. Every port access can
 * throw IOException. CanCifManager calls configureProtocol to load settings and list items, write
 * to send a message, and read to fetch received records.
 */
package fi.elvelix.a11.system.can;

import fi.elvelix.a11.system.cop.commands.CopCanProtocolInformationRead;
import fi.elvelix.aseries.system.configure.IConfigurable;
import fi.elvelix.aseries.system.configure.IConfiguration;

import java.io.IOException;

/**
 * Defines functions for Canbus Manager
 */
public interface ICanPortManager extends IConfigurable{
  /**
   * Bus speed value that asks for the speed to be detected instead of fixed; autoDetectCanSpeed
   * returns the same value when detection fails.
   */
  public final static int CAN_CONFIGURATION_BAUDRATE_AUTODETECT = -1;

  public void setConfigurable(IConfiguration conf);

    public boolean getActivity();
  public int getBusSpeed();
  public void setBusSpeed(int speed);
  public boolean getAutoShutdownStatus();
  public void setAutoShutdown(boolean autoshutdown);
  public boolean getPwrupDisableStatus();
  public void setPwrupDisable(boolean pwrUpDisable);
  public void activateCanBus(boolean activation) throws IOException;
  public void readProtocolConfiguration(ICanProtocolConfig conf) throws IOException;

  public void register(ICanProtocolConfig conf)throws IOException;

  public void readRegistration(ICanProtocolConfig conf) throws IOException;
  public void write(ICanProtocolConfig conf, ICanProtocolData data) throws IOException;
  public void read(ICanProtocolConfig read, ICanProtocolData data) throws IOException;
  public void protocolStatusRead(ICanProtocolConfig read) throws IOException;
  public CopCanProtocolInformationRead protocolInformationRead(ICanProtocolConfig read) throws IOException;
  public void configureProtocol(ICanProtocolConfig read, boolean activate) throws IOException;

  public long nextRetryTime();
  public int getPort();

  public void resourceReserve(int requestor);

  /**
   * @return the detected baudrate or -1 if unable to detect
   */
  public int autoDetectCanSpeed(boolean persist) throws IOException;

  public CanStatusRecord[] readAllStatuses() throws IOException;
}
