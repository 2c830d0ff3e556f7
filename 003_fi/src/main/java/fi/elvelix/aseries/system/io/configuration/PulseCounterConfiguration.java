/*
 * Holds per-counter enable values plus a shared reference level and hysteresis for the pulse
 * counters, and keeps them in step with the device through a read and a write command.
 * setNumberOfConfigurationItems must come first, because it allocates the per-counter array that
 * translate, compare and finalize index. setConfiguration reads the device, loads the "io.pulse."
 * properties and writes at once if anything differs. finalize writes, reads back, confirms and, on
 * a blocking call, sets the properties. Enable values are 0 for off and 2 for on.
 */
package fi.elvelix.aseries.system.io.configuration;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigWrite;
import fi.elvelix.aseries.system.internal.IConfigInternal;

import java.io.IOException;

public class PulseCounterConfiguration implements IConfigInternal
{

    private static final String COP_IO_PULSE_HYSTERESIS = "io.pulse.hysteresis";
    private static final String COP_IO_PULSE_REFLEVEL   = "io.pulse.reflevel";
    private static final String COP_IO_PULSE            = "io.pulse.";

    /**
     * Index 0 holds counter 1. Entries are 0 or 2 when set locally, and hold whatever the device
     * reports after compare(true) copies it in.
     */
    private int[] m_adConfig;
    
    private IConfiguration m_conf;
    private ICopDriver m_cop;
    private ICopPulseCounterConfigRead m_read;
    private int m_pulseCount;
    private int m_hysteresis;
    private int m_refLevel;
    private ICopPulseCounterConfigWrite m_write;
    
    /**
     * Constructor
     * 
     * @param cop
     * @param read
     * @param write
     */
    public PulseCounterConfiguration(ICopDriver cop, ICopPulseCounterConfigRead read, ICopPulseCounterConfigWrite write)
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

        readCurrentSettings();
        
        if(conf != null)
            translate(conf);

        if(compare(false))
            finalize(false);
    }

    /** {@inheritDoc} */
    public boolean compare(boolean finalize)
    {
        boolean differs = false;
        
        // pulse counter configs
        for(int i=1;i<=m_pulseCount;i++)
        {
            // Device indexes are 1-based; with finalize true, a differing entry takes the device
            // value.
            int currentValue = m_read.getPcntConfig(i);
            if(m_adConfig[i-1] != currentValue)
            {
                differs = true;
                if(finalize)
                    m_adConfig[i-1] = currentValue;
            }
        }
        // A ref level or hysteresis of 0 counts as unset and never triggers a write. A missing
        // property counts as 0.
        if(m_refLevel != 0 && m_refLevel != m_read.getPcntDinReferenceLevel())
            differs = true;
        if(m_hysteresis != 0 && m_hysteresis != m_read.getPcntHysteresis())
            differs = true;
        
        // With finalize true, both levels take the device values, even a local 0 that was not
        // compared.
        if(finalize)
        {
            m_refLevel = m_read.getPcntDinReferenceLevel();
            m_hysteresis = m_read.getPcntHysteresis();
        }
        
        return differs;
    }
    
    /**
     * Read/parse user property settings
     * @param conf
     */
    private void translate(IConfiguration conf)
    {
        // pulse counter configs
        for(int i=0;i<m_pulseCount;i++)
            m_adConfig[i] = getValue(conf.getProperty(COP_IO_PULSE + (i+1))) == 0 ? 0 : 2;
        // A missing level property gives 0, which counts as unset, while a present but unparsable
        // one gives -1, which compare treats as set.
        m_refLevel = conf.getProperty(COP_IO_PULSE_REFLEVEL) == null ? 0 : getValue(conf.getProperty(COP_IO_PULSE_REFLEVEL));
        m_hysteresis = conf.getProperty(COP_IO_PULSE_HYSTERESIS) == null ? 0 : getValue(conf.getProperty(COP_IO_PULSE_HYSTERESIS));
    }

    /**
     * Returns -1 for missing or unparsable data, so translate enables a counter whose property is
     * absent (missing "io.pulse.1" gives -1, which becomes 2), and only "0" disables it.
     */
    private int getValue(String data)
    {
        int value = -1;

        if (data != null)
        {
            try
            {
                value = Integer.parseInt(data);
            }
            catch (Exception e)
            {
                // unparsable
            }
        }
        return value;
    }

    /** {@inheritDoc} */
    public void enableConfigurationFunction(int index, boolean enable)
    {     
        // The index is 1-based and maps to an array entry, not a bit: enabling counter 2 stores 2
        // in entry 1. An index beyond the count throws ArrayIndexOutOfBoundsException.
        if(enable)
            m_adConfig[index-1] = 2;
        else
            m_adConfig[index-1] = 0;
    }
    
    /** {@inheritDoc} */
    public boolean isConfigurationFunctionEnabled(int index)
    {     
        // A device-copied value other than 2 reads as disabled.
        return m_adConfig[index-1] == 2;
    }
    
    /** {@inheritDoc} */
    public void setHysteresis(int hysteresis)
    {
        m_hysteresis = hysteresis;
    }
    
    /** {@inheritDoc} */
    public int getHysteresis()
    {
        return m_hysteresis;
    }
    
    /** {@inheritDoc} */
    public void setRefLevel(int refLevel)
    {
        m_refLevel = refLevel;
    }

    /** {@inheritDoc} */
    public int getRefLevel()
    {
        return m_refLevel;
    }

    /** {@inheritDoc} */
    public boolean finalize(boolean block)
    {       
        boolean success = true;
        
        try
        {            
            // changesMade gates both the write and the later persist.
            boolean changesMade = compare(false);
            
            if(changesMade)
            {
                // set pulse counter configs
                for(int i=0;i<m_adConfig.length;i++)
                    m_write.setPcntConfig(i+1, m_adConfig[i]);
                // The write always carries every counter and both levels, including levels left at
                // 0.
                m_write.setPcntDinReferenceLevel(m_refLevel);
                m_write.setPcntHysteresis(m_hysteresis);

                // send commands
                m_cop.sendCommand(m_write);
            }
            
            // read back current settings
            readCurrentSettings();
            
            // compare(true) also adopts the device values, so after a rejected write the object
            // holds the device state.
            success = !compare(true);

            if(block && changesMade && success)
                persist();
        }
        catch (IOException ioe)
        {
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
        // Values are written as decimal strings; enable values 0 and 2 read back through translate
        // unchanged, and a level of 0 reads back as unset.
        if (m_conf == null)
            return;

        // persist new configuration settings
        for(int i=0;i<m_pulseCount;i++)
            m_conf.setProperty(COP_IO_PULSE + (i+1), Integer.toString(m_adConfig[i]));
        m_conf.setProperty(COP_IO_PULSE_REFLEVEL, Integer.toString(m_refLevel));
        m_conf.setProperty(COP_IO_PULSE_HYSTERESIS, Integer.toString(m_hysteresis));
    }
 
    /** {@inheritDoc} */
    public void readCurrentSettings()
    {
        try
        {
            // Exceptions are swallowed, so a failed read is not reported to finalize or
            // setConfiguration.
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
        m_pulseCount = numberOfItems;    
        m_adConfig = new int[m_pulseCount];
    }

    /** {@inheritDoc} */
    public void setParameter(int parameterId, int value)
    {
        // Ids 1 and 2 match PCNT_REFLEVEL and PCNT_HYSTERESIS in IoConfigurationManager; other ids
        // are ignored here and read as 0 in getParameter.
        if(parameterId == 1)
            setRefLevel(value);
        else if(parameterId == 2)
            setHysteresis(value);
    }

    /** {@inheritDoc} */
    public int getParameter(int parameterId)
    {
        if(parameterId == 1)
            return getRefLevel();
        else if(parameterId == 2)
            return getHysteresis();
        return 0;
    }
}
