/*
 * Makes the A11 I/O commands and helpers. The constructor puts the AD and pulse counter
 * configuration objects, together with the I/O config read and write commands, into one
 * IoConfigurationManager. It also makes one power output setter, and both use the given driver.
 * Most getters return a new command on each call. The configurer, the shared AD reader and the
 * power output setter are held as single instances. The configuration passed to the constructor is
 * applied on the first call to getIoConfigurationInterface.
 */
package fi.elvelix.a11.system.io.factory;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopPwdDataRead;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a11.system.cop.commands.CopAdConfigRead;
import fi.elvelix.a11.system.cop.commands.CopAdConfigWrite;
import fi.elvelix.a11.system.cop.commands.CopIoConfigReadV2;
import fi.elvelix.a11.system.cop.commands.CopIoConfigWriteV2;
import fi.elvelix.a11.system.cop.commands.CopIoReadV2;
import fi.elvelix.a11.system.cop.commands.CopLedRead;
import fi.elvelix.a11.system.cop.commands.CopLedWrite;
import fi.elvelix.a11.system.cop.commands.CopOutputWrite;
import fi.elvelix.a11.system.cop.commands.CopPulseCounterConfigRead;
import fi.elvelix.a11.system.cop.commands.CopPulseCounterConfigWrite;
import fi.elvelix.a11.system.io.PowerOutSetterA11;
import fi.elvelix.a11.system.io.PulseCounterReaderA11;
import fi.elvelix.a11.system.io.ad.AdReaderA11;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.aseries.system.cop.interfaces.ICopAdConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopAdConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigurer;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopPwdDataRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopPwrOutWrite;
import fi.elvelix.aseries.system.io.ICopIoCommandFactory;
import fi.elvelix.aseries.system.io.IPowerOutSetter;
import fi.elvelix.aseries.system.io.IPulseCounterReader;
import fi.elvelix.aseries.system.io.ad.IAdReader;
import fi.elvelix.aseries.system.io.configuration.AdConfiguration;
import fi.elvelix.aseries.system.io.configuration.IoConfigurationManager;
import fi.elvelix.aseries.system.io.configuration.PulseCounterConfiguration;

/**
 * The CopIoCommandFactory factory class
 *
 */
public class CopIoCommandFactoryA11 implements ICopIoCommandFactory {

	/**
	 * One manager is built in the constructor and returned by every getIoConfigurationInterface
	 * call.
	 */
	private IoConfigurationManager m_ioconf;
	/**
	 * Created on the first shared request in getAdReader and reused after that.
	 */
	private IAdReader m_reader;
	/**
	 * Holds the configuration until it is applied, then is set to null so it is applied only once.
	 */
	private IConfiguration m_ioConfigsConf;
	private IPowerOutSetter m_powerOutSetter;

/**
 * Constructor for CopIoCommandFactory.
 */
	public CopIoCommandFactoryA11(ICopDriver driver, IConfiguration ioConfs) {
		super();

		// The constructor calls this class's own getters, so a subclass that overrides them
		// changes which commands get wired in.
		AdConfiguration adconf = new AdConfiguration(driver, getAdConfigReadCommand(), getAdConfigWriteCommand());

		PulseCounterConfiguration pulseCounterConfiguration = 
			new PulseCounterConfiguration(driver, getPulseCounterConfigRead(), getPulseCounterConfigWriteCommand());
		m_ioconf = new IoConfigurationManager(driver, getIoConfigReadCommand(),
											  getIoConfigWriteCommand(), adconf, pulseCounterConfiguration);
		m_ioConfigsConf = ioConfs;
		m_powerOutSetter = new PowerOutSetterA11(driver);
	}

	public ICopIoWrite getOutputWriteCommand() {
		return new CopOutputWrite();
	}

	public ICopLedWrite getLedWriteCommand() {
		return new CopLedWrite();
	}
	
	public ICopLedRead getLedReadCommand() {
		return new CopLedRead();
	}
	
	public ICopIoRead getIoReadCommand() {
		return new CopIoReadV2();
	}

	public ICopIoConfigurer getIoConfigurationInterface() {
		// The configuration is applied to the manager on the first call only. Later calls return
		// the manager as it is.
		if (m_ioConfigsConf != null) {
			m_ioconf.setConfiguration(m_ioConfigsConf);
			m_ioConfigsConf = null;
		}
		return m_ioconf;
	}

	/**
	 * With unique true the caller gets a new reader that is not shared. With false every caller
	 * gets the same lazily created reader. Neither kind has a driver set, so the caller must call
	 * setCopDriver before reading.
	 */
	public IAdReader getAdReader(boolean unique) {
		if(unique)
			return createReader();
		if(m_reader == null)
			m_reader = createReader();
		return m_reader;
	}
	
	private IAdReader createReader(){
		return new AdReaderA11();
	}

	/**
	 * A new reader is returned on each call without a driver, so setCopDriver is needed before
	 * readAllCounters.
	 */
	public IPulseCounterReader getPulseCounterReader() {
		return new PulseCounterReaderA11();
	}

	public ICopPwdDataRead getPulseWidthReadCommand(IEvent evt) {
		return new CopPwdDataRead(evt);
	}

	/**
	 * Returns the same CopOutputWrite type as getOutputWriteCommand, but seen through the power
	 * output interface.
	 */
	public ICopPwrOutWrite getPwrOutWriteCommand() {
		return new CopOutputWrite();
	}

	public ICopIoConfigRead getIoConfigReadCommand() {
		return new CopIoConfigReadV2();
	}

	public ICopIoConfigWrite getIoConfigWriteCommand() {
		return new CopIoConfigWriteV2();
	}

	public ICopAdConfigWrite getAdConfigWriteCommand() {
		return new CopAdConfigWrite();
	}

	public ICopAdConfigRead getAdConfigReadCommand() {
		return new CopAdConfigRead();
	}

	public ICopPulseCounterConfigRead getPulseCounterConfigRead() {
		return new CopPulseCounterConfigRead();
	}

	public ICopPulseCounterConfigWrite getPulseCounterConfigWriteCommand() {
		return new CopPulseCounterConfigWrite();
	}

	/**
	 * Always the same instance, made in the constructor with the factory's driver.
	 */
	public IPowerOutSetter getPowerOutSetter() {
		return m_powerOutSetter;
	}

}
