/*
 * Keeps a bitmask of enabled AD channels in step with the device. It loads the hex "io.ad"
 * property, reads the device's mask through the read command, and sends the local mask with the
 * write command when the two differ. setConfiguration runs that cycle once. finalize writes, reads
 * back to confirm and, on a blocking call, puts the confirmed mask back into the configuration.
 * setNumberOfConfigurationItems must be called before enableConfigurationFunction, because the
 * channel limit starts at 0 and every positive index would throw.
 */
package fi.elvelix.aseries.system.io.configuration;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.aseries.system.cop.interfaces.ICopAdConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopAdConfigWrite;
import fi.elvelix.aseries.system.internal.IConfigInternal;

import java.io.IOException;

public class AdConfiguration implements IConfigInternal
{

    private static final String COP_IO_AD   = "io.ad";

    /**
     * Bit n-1 set means AD channel n is enabled; for example, 0x5 enables channels 1 and 3.
     */
    private int m_adConfig;
    
    private IConfiguration m_conf;
    private ICopDriver m_cop;
    private ICopAdConfigRead m_read;
    private ICopAdConfigWrite m_write;
    private int m_adCount;
    
    /**
     * Constructor
     * 
     * @param cop
     * @param read
     * @param write
     */
    public AdConfiguration(ICopDriver cop, ICopAdConfigRead read, ICopAdConfigWrite write)
    {
        super();
        m_cop = cop;
        m_read = read;
        m_write = write;
    }

    /** {@inheritDoc} */
    public void setConfiguration(IConfiguration conf)
    {       
        m_conf = conf;

        // The device is read before translating so that compare below sees current device values;
        // a failed read is ignored here.
        readCurrentSettings();
        
        if(conf != null)
            translate(conf);

        // When the property is missing or unparsable the mask is 0, so any enabled device channel
        // causes a write of 0.
        if(compare(false))
            finalize(false);
    }

    /** {@inheritDoc} */
    public boolean compare(boolean finalize)
    {
        boolean differs = false;
        
        // ad numbers
        if(m_adConfig != m_read.getAdConfig())
        {
            differs = true;
            // With finalize true the local mask is replaced by the device mask, so a following
            // compare reports no difference.
            m_adConfig = (finalize) ? m_read.getAdConfig() : m_adConfig;
        }
   
        return differs;
    }
    
    /**
     * Read/parse user property settings
     * @param conf
     */
    private void translate(IConfiguration conf)
    {
        // ad numbers
        m_adConfig = getValue(conf.getProperty(COP_IO_AD));
        
    }

    /**
     * Convert a hexadecimal property string to corresponding integer value
     * 
     * @param data
     * @return parsed value, 0 if missing or unparsable
     */
    private int getValue(String data)
    {
        int value = 0;

        if (data != null)
        {
            try
            {
                // Radix 16: "1f" gives 31 (channels 1 to 5), while "0x1f" throws and falls back to
                // 0.
                value = Integer.parseInt(data, 16);
            }
            catch (Exception e)
            {
                // unparsable
            }
        }
        return value;
    }

    /** {@inheritDoc} */
    public void setAdConfig(int config)
    {
        m_adConfig = config;
    }

    /** {@inheritDoc} */
    public void enableConfigurationFunction(int index, boolean enable)
    {     
        // The index is 1-based and checked against the count from setNumberOfConfigurationItems:
        // with five channels, index 5 passes and maps to bit 4 (0x10), while index 6 throws.
        if (index > m_adCount) {
            throw new IllegalArgumentException("Invalid AD pin:" + index);
        }
        
        if(enable)
            m_adConfig |= 0x1 << (index-1);
        else
            m_adConfig &= ~(0x1 << (index-1));
    }
    
    /** {@inheritDoc} */
    public boolean isConfigurationFunctionEnabled(int index)
    {     
        return (m_adConfig & (0x1 << (index-1))) != 0 ? true : false;
    }
    
    /** {@inheritDoc} */
    public boolean finalize(boolean block)
    {       
        boolean success = true;
        
        try
        {            
            // changesMade records whether anything was sent, and it gates persist below.
            boolean changesMade = compare(false);
            
            if(changesMade)
            {
                // set ad numbers
                m_write.setAdConfig(m_adConfig);

                // send commands
                m_cop.sendCommand(m_write);
            }
            
            // read back current settings
            readCurrentSettings();
            
            // Reading back with finalize true confirms that the device took the mask; on a
            // mismatch this is false and the local mask is reset to the device value.
            success = !compare(true);

            // Only a blocking call that actually wrote and was confirmed updates the property.
            if(block && changesMade && success)
                persist();
        }
        catch (IOException ioe)
        {
            // An IOException while sending is reported to the caller as a failure.
            ioe.printStackTrace();
            success = false;
        }
        return success;
    }
    
    /**
     * Persists new settings
     *
     */
    private void persist()
    {
        if (m_conf == null)
            return;

        // persist new configuration settings
        m_conf.setProperty(COP_IO_AD, Integer.toString(m_adConfig, 16));
    }
 
    /** {@inheritDoc} */
    public void readCurrentSettings()
    {
        try
        {
            // Any exception is swallowed, so callers cannot tell from here whether the read
            // succeeded.
            m_cop.sendCommand(m_read);
        }
        catch (Exception e)
        {
            // continue
        }
    }

    /** {@inheritDoc} */
    public void setNumberOfConfigurationItems(int numberOfItems)
    {
        m_adCount = numberOfItems;
    }

    /** {@inheritDoc} */
    public int getParameter(int parameterId)
    {
        // Id 1 is the whole mask; any other id reads as 0 and is ignored by setParameter.
        if(parameterId == 1)
            return m_adConfig;
        return 0;
    }

    /** {@inheritDoc} */
    public void setParameter(int parameterId, int value)
    {
        if(parameterId == 1)
            setAdConfig(value);
    }
}
