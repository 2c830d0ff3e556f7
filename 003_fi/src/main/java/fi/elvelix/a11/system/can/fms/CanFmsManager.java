/*
 * Runs the FMS protocol on one CAN port. configure reacts to changed "<port>.fms." properties,
 * rebuilds the settings from hex values, picks the active state and calls activate. activate
 * pushes a config to the port and passes this Runnable to the base class thread handling. read
 * wraps each port read in a CanFmsData object and then checks the bus status, and persistSettings
 * writes the settings back in the same key form. activate must run before read, because the read
 * config is created only there.
 */
package fi.elvelix.a11.system.can.fms;

import fi.elvelix.a11.system.can.AbstractCanProtocolManager;
import fi.elvelix.a11.system.can.ICanDataRecord;
import fi.elvelix.a11.system.can.ICanListItem;
import fi.elvelix.a11.system.can.ICanPortManager;
import fi.elvelix.a11.system.can.ICanProtocolData;
import fi.elvelix.aseries.system.configure.IConfiguration;

import java.io.IOException;

import org.apache.commons.logging.Log;

public class CanFmsManager extends AbstractCanProtocolManager implements
        Runnable
{
    /**
     * This config is built on the first activate call only, and every later read reuses it.
     */
    private CanFmsProtocolConfig m_readConf;

    public CanFmsManager(ICanPortManager can, Log log)
    {
        super(can, log );
    }
    
    
    
    /**
     * A null manager is stored but leaves the previous settings in place; a non-null one rebuilds
     * them from its properties.
     */
    public synchronized void setConfigurable(IConfiguration manager)
    {
        m_conf = manager;
        if(manager == null) return;
        m_setting = prepareSettings(manager);
    }
    
    /**
     * This does nothing without a configuration source; otherwise it writes four values and stores
     * them in one call.
     */
    public void persistSettings()
    {
        if(m_conf != null)
        {
            setConfig( "flags" , m_setting.getSetting(CanFmsSimpleSettings.SETTING_FMS_FLAGS));
            setConfig( "hbSpeedDiff" , m_setting.getSetting(CanFmsSimpleSettings.SETTING_FMS_HB_SPEED_DIFF));
            setConfig( "senderAddressRequired" , m_setting.getSetting(CanFmsSimpleSettings.SETTING_FMS_SENDER_ADDRESS_REQUIRED));
        	setConfig( "resetAtRead" , m_setting.getSetting(CanFmsSimpleSettings.SETTING_FMS_RESET_VALUES));
            m_conf.store();
        }
    }
    
    private void setConfig(String val, int setting)
    {
        // Values are written in base 16; for example, a flags setting of 33 is stored as "21"
        // under "<port>.fms.flags".
        if(m_conf != null)
            m_conf.setProperty(""+m_port.getPort()+".fms."+val, Integer.toString(setting, 16));
    }
    
    private int getConf(String val, IConfiguration manager)
    {
    	try {
	        // A null argument falls back to the stored configuration. A missing key, a missing
	        // source, or any exception while reading or parsing yields 0.
	        if(manager == null) manager = m_conf;
	        if(manager != null)
	        {
	            String setting =  manager.getProperty(""+m_port.getPort()+".fms."+val);
	            if(setting == null)
	                return 0;
	            // For example, the stored text "1f" parses to 31.
	            return Integer.parseInt(setting, 16);
	        }
    	} catch (Exception e) {e.printStackTrace();}
        return 0;
    }

    // Compulsory Methods
    public synchronized void activate(boolean activate) throws IllegalArgumentException, IOException
    {
    	// Fresh settings are created when no configuration has been supplied yet, so the active
    	// bit can still be set.
    	if(m_setting == null) 
    		m_setting = new CanFmsSimpleSettings();
    	
    	m_setting.setProtocolActiveSetting(activate);
    	
        // A new config goes to the port on every call, but the read config is created only once
        // and keeps the settings object current at that time.
        CanFmsProtocolConfig conf = new CanFmsProtocolConfig();
        conf.setSimpleProtocolConfig(m_setting);
        if(m_readConf == null) 
        {
        	m_readConf = new CanFmsProtocolConfig();
            m_readConf.setSimpleProtocolConfig(m_setting);
        }
        m_port.configureProtocol(conf, activate);
     
        handleThread(activate, this);
    }

    public synchronized void sendMessage(ICanProtocolData message) throws IOException
    {
     // Not supported
    }
    
    
    public synchronized ICanDataRecord[] read() throws IOException
    {
        // A reset setting of 1 makes CanFmsData send a read settings byte of 1; any other value
        // sends 0.
        CanFmsData readData = new CanFmsData(1 ==  m_setting.getSetting(CanFmsSimpleSettings.SETTING_FMS_RESET_VALUES));
        // This depends on an earlier activate, since the read config is null until then.
        m_port.read(m_readConf, readData);
        ICanDataRecord[] results = readData.getParsedData();
        // The bus status held by the read config is checked only after the port read, so a bus
        // problem surfaces after the records are fetched.
        checkCanBus(m_readConf.getCanBusStatus());
        return results;
    }

    public void addListItem(ICanListItem item) throws IllegalArgumentException
    {
        // Just to satisfy the interface
    }

    public void clearListItems()
    {
     // Just to satisfy the interface
    }

    

    // Reapplies the settings when this port's FMS configuration has changed.
    public void configure(IConfiguration manager)
    {
        if(manager.checkHasChanged(""+m_port.getPort()+".fms."))
        {
        	CanFmsSimpleSettings simpleC = prepareSettings(manager);
            // An explicit "active" property wins, and only the exact text "true" enables the
            // protocol; without that property the current activation state is kept.
            String activeC = manager.getProperty(""+m_port.getPort()+".fms."+"active");
            if(activeC != null)
            	simpleC.setProtocolActiveSetting("true".equals(activeC));
            else
            	simpleC.setProtocolActiveSetting(m_setting.getActivationStatus());
            
            m_setting = simpleC;
            
            try 
            {
            	// Failures while activating are printed and do not leave configure.
            	activate(simpleC.getActivationStatus());
                
            } catch (Exception e) {e.printStackTrace();}
        }
    }



	/**
	 * Any key that is missing or cannot be parsed comes through as 0, which clears that setting.
	 */
	private CanFmsSimpleSettings prepareSettings(IConfiguration manager)
	{
		CanFmsSimpleSettings simpleC = new CanFmsSimpleSettings();
		simpleC.setSetting(CanFmsSimpleSettings.SETTING_FMS_FLAGS, getConf("flags", manager));
		simpleC.setSetting(CanFmsSimpleSettings.SETTING_FMS_HB_SPEED_DIFF, getConf("hbSpeedDiff", manager));
		simpleC.setSetting(CanFmsSimpleSettings.SETTING_FMS_SENDER_ADDRESS_REQUIRED, getConf("senderAddressRequired", manager));
		simpleC.setSetting(CanFmsSimpleSettings.SETTING_FMS_RESET_VALUES, getConf("resetAtRead", manager));
		return simpleC;
	}


}
