/*
 * Builds and wires the CAN objects for two ports. getPortManager creates at most one
 * CanPortManager each for ports 1 and 2 and caches it, while each protocol-manager method creates
 * a new CIF, SAE or FMS manager on every call, bound to that cached port manager. When a
 * configuration was supplied, each port and protocol manager created here is given it and
 * registered as a configuration target. The remaining methods build a new COP command or
 * deactivation config object per call for the given port.
 */
package fi.elvelix.a11.system.can;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a11.system.can.cif.CanCifManager;
import fi.elvelix.a11.system.can.fms.CanFmsManager;
import fi.elvelix.a11.system.can.sae.CanSaeManager;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolConfigRead;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolConfigWrite;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolDataRead;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolDataWrite;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolInformationRead;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolRegistrationRead;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolRegistrationWrite;
import fi.elvelix.a11.system.cop.commands.CopCanProtocolStatusRead;
import fi.elvelix.a11.system.cop.commands.CopCanbusConfigRead;
import fi.elvelix.a11.system.cop.commands.CopCanbusConfigWrite;
import fi.elvelix.aseries.system.configure.IConfiguration;

import org.apache.commons.logging.Log;

/**
 * Provides factory methods for CAN protocol specific classes.
 * Creates a port and protocol managers.
 */
public class CanFactoryA11 implements ICanFactory {

    private ICopDriver m_cop;
    private Log m_log;
    /**
     * Cached managers for ports 1 and 2, null until first requested through getPortManager.
     */
    private ICanPortManager m_portManager1;
    private ICanPortManager m_portManager2;
    /**
     * May be null; then the created managers are neither configured nor registered as targets.
     */
    private IConfiguration m_conf;

    public CanFactoryA11(ICopDriver cop, Log log, IConfiguration conf) {
        m_cop = cop;
        m_log = log;
        m_conf = conf;
    }

    /**
     * Returns a specified port manager.
     */
    public ICanPortManager getPortManager(int port) {
        // Each branch creates its manager on first use and returns the same instance on later
        // calls.
        if (port == 1) {
            if (m_portManager1 == null) {
                m_portManager1 = new CanPortManager(port, m_cop, m_log, this);
                // Configuration and registration happen only at creation, so repeated lookups do
                // not register the manager twice.
                if (m_conf != null) {
                    m_portManager1.setConfigurable(m_conf);
                    m_conf.addConfigurationTarget(m_portManager1);
                }
            }
            return m_portManager1;
        }
        if (port == 2) {
            if (m_portManager2 == null) {
                m_portManager2 = new CanPortManager(port, m_cop, m_log, this);
                if (m_conf != null) {
                    m_portManager2.setConfigurable(m_conf);
                    m_conf.addConfigurationTarget(m_portManager2);
                }
            }
            return m_portManager2;
        }
        // Any port other than 1 or 2 yields null, and the protocol-manager methods below then
        // build their manager on a null port manager.
        return null;
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#createCIFBasicProtocolManager(int)
     */
    public ICanProtocolManager createCIFBasicProtocolManager(int port) {
        // Each call makes a fresh manager and, with a configuration, one more configuration
        // target; several managers may share one cached port manager.
        CanCifManager manager = new CanCifManager(this.getPortManager(port), m_log);
        if (m_conf != null) {
            manager.setConfigurable(m_conf);
            m_conf.addConfigurationTarget(manager);
        }
        return manager;
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#createSaeProtocolManager(int)
     */
    public ICanProtocolManager createSaeProtocolManager(int port) {
        // CanSaeManager is held as a CanCifManager, so it is a subclass and takes the same
        // setConfigurable call.
        CanCifManager manager = new CanSaeManager(this.getPortManager(port), m_log);
        if (m_conf != null) {
            manager.setConfigurable(m_conf);
            m_conf.addConfigurationTarget(manager);
        }
        return manager;
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#createFMSProtocolManager(int)
     */
    public ICanProtocolManager createFMSProtocolManager(int port) {
        // Same wiring as the CIF and SAE managers, for the FMS protocol.
        CanFmsManager manager = new CanFmsManager(this.getPortManager(port), m_log);
        if (m_conf != null) {
            manager.setConfigurable(m_conf);
            m_conf.addConfigurationTarget(manager);
        }
        return manager;
    }

    /**
     * Like the other COP command getters, builds a new command for the given port on each call
     * instead of caching one.
     */
    public CopCanbusConfigWrite getCopCanbusConfigWrite(int port) {
        return new CopCanbusConfigWrite(port);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getCopCanbusConfigRead(int)
     */
    public CopCanbusConfigRead getCopCanbusConfigRead(int port) {
        return new CopCanbusConfigRead(port);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getCopCanProtocolConfigRead(int, int)
     */
    public CopCanProtocolConfigRead getCopCanProtocolConfigRead(int port, int id) {
        return new CopCanProtocolConfigRead(port, id);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getCopCanProtocolConfigRead(int, ICanProtocolConfig)
     */
    public CopCanProtocolConfigRead getCopCanProtocolConfigRead(int port, ICanProtocolConfig protocolConfig) {
        // Overload that builds the read from a full protocol config rather than a bare protocol
        // id.
        return new CopCanProtocolConfigRead(port, protocolConfig);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getCopCanProtocolConfigWrite(int, ICanProtocolConfig)
     */
    public CopCanProtocolConfigWrite getCopCanProtocolConfigWrite(int port, ICanProtocolConfig protocolConfig) {
        return new CopCanProtocolConfigWrite(port, protocolConfig);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getCopCanProtocolDataRead(int, ICanProtocolConfig, ICanProtocolData)
     */
    public CopCanProtocolDataRead getCopCanProtocolDataRead(int port, ICanProtocolConfig dataPartsConf, ICanProtocolData configuredBlocks) {
        // The config and the configured blocks are passed straight to the command constructor.
        return new CopCanProtocolDataRead(port, dataPartsConf, configuredBlocks);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getCopCanProtocolInformationRead(int, ICanProtocolConfig)
     */
    public CopCanProtocolInformationRead getCopCanProtocolInformationRead(int port, ICanProtocolConfig activeProtocolConfig) {
        return new CopCanProtocolInformationRead(port, activeProtocolConfig);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getCopCanProtocolRegistrationRead(int, ICanProtocolConfig)
     */
    public CopCanProtocolRegistrationRead getCopCanProtocolRegistrationRead(int port, ICanProtocolConfig activeProtocolConfig) {
        return new CopCanProtocolRegistrationRead(port, activeProtocolConfig);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getCopCanProtocolRegistrationWrite(int, ICanProtocolConfig)
     */
    public CopCanProtocolRegistrationWrite getCopCanProtocolRegistrationWrite(int port, ICanProtocolConfig activeProtocolConfig) {
        return new CopCanProtocolRegistrationWrite(port, activeProtocolConfig);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getCopCanProtocolStatusRead(int, ICanProtocolConfig)
     */
    public CopCanProtocolStatusRead getCopCanProtocolStatusRead(int port, ICanProtocolConfig activeProtocolConfig) {
        return new CopCanProtocolStatusRead(port, activeProtocolConfig);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getCopCanProtocolWrite(int, ICanProtocolConfig, ICanProtocolData)
     */
    public CopCanProtocolDataWrite getCopCanProtocolWrite(int port, ICanProtocolConfig activeProtocolConfig,
                                                          ICanProtocolData data) {
        // Builds the data-write command that carries the given data for the port.
        return new CopCanProtocolDataWrite(port, activeProtocolConfig, data);
    }

    /**
     * @see fi.elvelix.a11.system.can.ICanFactory#getDeactivateSetting(int)
     */
    public ICanProtocolConfig getDeactivateSetting(int port) {
        // Returns a new DeactivateProtocolConfig for the port on each call.
        return new DeactivateProtocolConfig(port);
    }
}
