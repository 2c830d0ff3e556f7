/*
 * Declares the per-port factory for CAN objects: port managers, managers for the CIF basic, FMS
 * and SAE protocols, registration-write commands and deactivation settings.
 */
package fi.elvelix.a11.system.can;

import fi.elvelix.a11.system.cop.commands.CopCanProtocolRegistrationWrite;

public interface ICanFactory {
  ICanPortManager getPortManager(int port);

  ICanProtocolManager createCIFBasicProtocolManager(int port);
  ICanProtocolManager createFMSProtocolManager(int port);
  public ICanProtocolManager createSaeProtocolManager(int port);
  CopCanProtocolRegistrationWrite getCopCanProtocolRegistrationWrite(int port, ICanProtocolConfig conf);
  ICanProtocolConfig getDeactivateSetting(int port);

}
