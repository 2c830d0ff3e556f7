/*
 * Drives the SAE protocol over a CAN port. activate builds a configuration from the settings and
 * every registered list item, hands it to the port and keeps it for writes. When activating, it
 * also prepares a separate read configuration, then starts or stops the handling thread.
 * sendMessage refuses until a configuration exists and the settings report active. read fills a
 * fresh CanSaeData through the read configuration and checks the bus status. All three are
 * synchronized on the manager.
 */
package fi.elvelix.a11.system.can.sae;

import fi.elvelix.a11.system.can.ICanDataRecord;
import fi.elvelix.a11.system.can.ICanListItem;
import fi.elvelix.a11.system.can.ICanPortManager;
import fi.elvelix.a11.system.can.ICanProtocolData;
import fi.elvelix.a11.system.can.cif.CanCifManager;
import fi.elvelix.a11.system.can.cif.CanCifProtocolConfig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;

/**
 * Sae protocol handling implementation.
 *
 */
public class CanSaeManager extends CanCifManager {

	public CanSaeManager(ICanPortManager porManager, Log log) {
		super(porManager, log);
		m_list = new Hashtable();
	}

	@Override
	protected void checkSetting() {
		if (m_setting == null) 
		{
			m_setting = new CanSaeSimpleSettings();
		}
	}

	public synchronized void activate(boolean activate) throws IllegalArgumentException, IOException {
		checkSetting();
		m_setting.setProtocolActiveSetting(activate);
		CanCifProtocolConfig config = new CanSaeProtocolConfig();
		config.setSimpleProtocolConfig(m_setting);
		Enumeration al = m_list.elements();
		while (al.hasMoreElements()) 
		{
			config.insertListItemProtocolData((ICanListItem)al.nextElement());
		}
		// The port is configured before m_protConf is replaced, so a failing configureProtocol
		// leaves the previous configuration in place.
		m_port.configureProtocol(config, activate);
		m_protConf = config;
		if (activate) 
		{
			// Reads need activate(true) first, since only that call sets this separate read
			// configuration.
			m_readConf = new CanSaeProtocolConfig();
			m_readConf.setSimpleProtocolConfig(m_setting);
		}
		handleThread(activate, this);
	}
	
	public synchronized void sendMessage(ICanProtocolData data) throws IOException 
	{
		if ((m_protConf == null) || !m_setting.getActivationStatus())
		{
			throw new IllegalArgumentException("[SAE] invalid protocol or not active");
		}
		m_port.write(m_protConf, data);
	}

	public synchronized ICanDataRecord[] read() throws IOException 
	{
		CanSaeData data = new CanSaeData();
		((CanSaeProtocolConfig)m_readConf).reset();
		m_port.read(m_readConf, data);
		ICanDataRecord[] drs = data.getParsedData();
		checkCanBus(m_readConf.getCanBusStatus());
		return drs;
	}
}
