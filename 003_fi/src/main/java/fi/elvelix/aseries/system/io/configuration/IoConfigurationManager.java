/*
 * Coordinates the device's I/O setup. Input notification words, output words, a shared reference
 * level and hysteresis, boost flags and a legacy extra byte are held here, while AD channels and
 * pulse counters are handed to two IConfigInternal delegates. Values come from "io." properties
 * and from legacy numbered properties holding a raw command. They are compared with what the read
 * command returns and sent with the write command when they differ. finalize drives the whole
 * cycle: read, compare, write, finalize both delegates, read back, confirm, and on a blocking call
 * with changes, store.
 */
package fi.elvelix.aseries.system.io.configuration;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopIoConfigRead;
import fi.elvelix.aseries.system.configure.IConfigurable;
import fi.elvelix.aseries.system.configure.IConfiguration;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigurer;
import fi.elvelix.aseries.system.internal.IConfigInternal;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;

public class IoConfigurationManager implements ICopIoConfigurer, IConfigurable
{   

    /**
     * Parameter ids for the pulse counter delegate; PulseCounterConfiguration maps 1 to reference
     * level and 2 to hysteresis.
     */
    static final int PCNT_HYSTERESIS = 2;
    static final int PCNT_REFLEVEL = 1;

    /**
     * Keys are built as prefix, then 1-based index, then suffix, for example "io.in3.setting.1"
     * for input 3 and "io.out2.setting.1" for output 2.
     */
    static final String IO_OUT_KEY = "io.out";
    static final String SETTING_1 = ".setting.1";
    static final String IO_IN_KEY = "io.in";
    static final String IO_SET_DIN_HYSTERESIS = "io.setDinHysteresis";
    static final String IO_SET_DIN_REFERENCE_LEVEL = "io.setDinReferenceLevel";
    
    
    private IConfiguration m_conf;
    private ICopIoConfigRead m_read;
    private ICopIoConfigWrite m_write;
    private ICopDriver m_cop;

    /**
     * The arrays are sized from these counts in the constructor, so changing a count afterwards
     * does not resize them.
     */
    private int NUM_INPUTS = 10;
    private int NUM_OUTPUTS = 2;
    private int NUM_BOOSTABLE_OUTPUTS = 1;

    private int m_adReferenceLevel;
    private int m_dinHysteresis;
    /**
     * Index 0 holds input 1; an entry of -1 is skipped when writing.
     */
    private int[] m_ioNotificationConfig;
    private int[] m_outConfig;
    private boolean m_powOutBoost;
    private boolean m_doutBoost;
    private boolean m_din_1IsIgn;
    /**
     * Raw byte taken from a legacy command; when it is nonzero, it is copied into byte 9 of the
     * write buffer.
     */
    private int m_extraSettings;
    private IConfigInternal m_adConfig;
    
    /* ad and pulse counter configuration */
    private int NUM_AD = 5;
    private int NUM_PCNT = 2;
    private IConfigInternal m_pcntConfig;
    /**
     * Ensures the delegates read the device on the first successful main read only; m_readFailed
     * holds the outcome of the latest main read and gates finalize.
     */
    private boolean m_firstRead = true;
    private boolean m_readFailed;
    
    public IoConfigurationManager(ICopDriver cop, ICopIoConfigRead read, ICopIoConfigWrite write, IConfigInternal adConfig, IConfigInternal pcntConfig)
    {
        m_cop = cop;
        m_read = read;
        m_write = write;
        m_ioNotificationConfig = new int[NUM_INPUTS];
        m_outConfig = new int[NUM_OUTPUTS];
        
        /* ad and pulse counter configuration */
        m_adConfig = adConfig;
        m_pcntConfig = pcntConfig;
        // Counts are given to the delegates here, before any setConfiguration:
        // PulseCounterConfiguration allocates its array in this call, and AdConfiguration uses the
        // count as its index limit.
        m_adConfig.setNumberOfConfigurationItems(NUM_AD);
        m_pcntConfig.setNumberOfConfigurationItems(NUM_PCNT);
    }

    public void setConfiguration(IConfiguration conf)
    {
        m_conf = conf;
        m_conf.addConfigurationTarget(this);
        prepareConf(conf);
    }
    
    /** {@inheritDoc} */
    public void configure(IConfiguration conf)
    {
        // Reacts only when some property under "io." changed; the finalize is non-blocking, so
        // nothing is stored.
        if(conf.checkHasChanged("io."))
        {
            prepareConf(conf);
            finalize(false);
        }
    }
    
    /**
     * @param conf
     */
    private void prepareConf(IConfiguration conf)
    {
        try
        {
            // Each delegate's setConfiguration reads the device and may already write its own
            // settings before this object translates anything. Any exception here, including one
            // from a delegate, is printed and swallowed, so the caller never sees it.
            m_adConfig.setConfiguration(conf);
            m_pcntConfig.setConfiguration(conf);
            readCurrentSettings();
            
            if(conf != null)
                translate(conf);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("Ioconfig failed:" + e);
        }
    }

    private void translate(IConfiguration conf)
    {
        String pcntCmd;
        // first try reading old style cmds.
        for(int i=0;i<20;i++)
        {
            pcntCmd = conf.getProperty(Integer.toString(i));
            if(pcntCmd != null)
            {
                if(pcntCmd.startsWith("28"))
                {
                    // using old io config cmd .. let's parse it anyway
                    parseOldCommand(pcntCmd);
                }
            }
        }
        
        // named properties
        m_adReferenceLevel = getValue(conf.getProperty(IO_SET_DIN_REFERENCE_LEVEL), m_adReferenceLevel);
        // A missing or non-decimal named property keeps the current value, which may come from a
        // legacy command or an earlier call.
        m_dinHysteresis = getValue(conf.getProperty(IO_SET_DIN_HYSTERESIS), m_dinHysteresis);
               
        // input              
        for(int i=0;i<NUM_INPUTS;i++)
        {
            // digital inputs
            int index = getValue(conf.getProperty(IO_IN_KEY + (i+1) + SETTING_1), m_ioNotificationConfig[i]);
            m_ioNotificationConfig[i] = index;  
        }
        
        // output
        for(int i=0;i<NUM_OUTPUTS;i++)
        {
                // digital outputs
            int index = getValue(conf.getProperty(IO_OUT_KEY + (i+1) + SETTING_1), m_outConfig[i]);
            m_outConfig[i] = index;
       }
        
        // output boost
         int defaultBoost = m_doutBoost ? 1 : 0;
         // Only the value 1 turns a boost on, and any other number turns it off; a missing or
         // unparsable property keeps the current flag.
         m_doutBoost = 1 == getValue(conf.getProperty("io.doutBoost"), defaultBoost);

         // poweroutput boost
         defaultBoost = m_powOutBoost ? 1 : 0;
         m_powOutBoost = 1 == getValue(conf.getProperty("io.powBoost"), defaultBoost);

    }
    private int getValue(String data, int defaultValue)
    {
        // Parses in decimal, unlike the hex AD property: "12" gives 12, while "0x0c" falls back to
        // defaultValue.
        int value = defaultValue;;
        if(data != null)
        {
            try
            {
                value = Integer.parseInt(data);
            }
            catch(Exception e)
            {
        
            }
        }        
        return value;
 
    }
    
    void parseOldCommand(String config)
    {
        CopIoConfigRead read = new CopIoConfigRead();
        // "00" is prepended to the property string before byte conversion. The bytes are decoded
        // by a fresh CopIoConfigRead rather than the shared read command, so the last device image
        // is left untouched.
        read.parseResponse(HexUtils.convert("00" + config));
        
        m_adReferenceLevel = read.getAdDinReferenceLevel();
        m_dinHysteresis = read.getDinHysteresis();
        m_doutBoost = read.getDoutBoostStatus();
        m_powOutBoost = read.getPowerBoostStatus();
        for(int i=1;i<7;i++)
        {
            // A legacy command supplies inputs 1 to 6 and outputs 1 to 3; setOutputSettings drops
            // output 3 because only two outputs exist.
            setInputSettings(i, 1, read.getDinNotificationConfig(i));
        }
        for(int i=1;i<4;i++)
        {
            setOutputSettings(i, 1, read.getOutputConfig(i));
        }
       
        m_adConfig.setParameter(1, read.getAdConfig());
        m_extraSettings = read.getExtraSettings();

        // Input 1 counts as ignition only when both bits of 0x30 are set: 0x30 or 0x31 qualifies,
        // while 0x10 does not.
        m_din_1IsIgn = (m_extraSettings & 0x30) == 0x30;
        
        // pulse counter configuration
        int pcntConfig = read.getPcntConfig();

        // The low two bits enable counter 1 and the next two enable counter 2; for example, 0x4
        // enables only counter 2.
        m_pcntConfig.enableConfigurationFunction(1, (pcntConfig & 0x3) != 0);
        m_pcntConfig.enableConfigurationFunction(2, (pcntConfig & 0xc) != 0);
        
        m_pcntConfig.setParameter(1, read.getPcntDinReferenceLevel());    
        m_pcntConfig.setParameter(2, read.getPcntHysteresis());    
    }
    
    /**
     * synchronized so that concurrent calls do not interleave use of the shared write buffer and
     * read command.
     */
    public synchronized boolean finalize(boolean block)
    {        
        boolean success = true;
        try
        {
            m_write.reset();       
            readCurrentSettings();
            // Without a successful device read, nothing is written and neither delegate is
            // finalized.
            if(m_readFailed)
                return false;
            
            // changesMade is also true when only an AD or pulse counter setting differs, and then
            // the whole main write is sent as well.
            boolean changesMade = compare(false);
            
            if(changesMade)
            {
                try
                {
                    // When the extra byte is zero, byte 9 is left as reset; the length check keeps
                    // the index inside a shorter buffer.
                    if(m_extraSettings != 0)
                    {
                        byte[] buffer = m_write.getBuffer();
                        if(buffer.length >= 10)
                            buffer[9] = (byte) (m_extraSettings & 0xff);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                
                // set ad and dig
                m_write.setAdDinReferenceLevel(m_adReferenceLevel);
                m_write.setDinHysteresis(m_dinHysteresis);
                
                // set din notification configs
                for(int i=0;i<NUM_INPUTS;i++)
                {
                    // Inputs left at -1 are not sent, so the device keeps its own value for them.
                    if (m_ioNotificationConfig[i] != -1)
                        m_write.setDinNotificationConfig(i+1, m_ioNotificationConfig[i]);
                }

                // set d-out configs
                for(int i=0;i<NUM_OUTPUTS;i++)
                {
                    if (m_outConfig[i] != -1)
                        m_write.setOutputConfig(i+1, m_outConfig[i]);
                }
                m_write.setPoweroutBoost(m_powOutBoost);
                
                // send commands
                m_cop.sendCommand(m_write);

            }
            
            // finalize ad & pcnt
            if(!m_adConfig.finalize(block))
            {
                success = false;
            }
            if(!m_pcntConfig.finalize(block))
            {
                success = false;
            }
            
            // read back current settings
            readCurrentSettings();
            if(m_readFailed)
                return false;
            // compare(true) copies device values into the reference level, hysteresis, boost flag
            // and delegates; input and output words are compared but not replaced.
            if(compare(true))
                success = false;
            
            // Storing here does not depend on success: any blocking call that wrote gets
            // persisted.
            if(block && changesMade)
                persist();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            success = false;
        }
        return success;
    }
    
    private void persist()
    {
        if (m_conf == null)
            return;

        // persist new configuration settings
        translateToConf(m_read);
        // The delegates only set their properties and store is called only here, so their values
        // reach storage only on a blocking finalize in which this object also saw changes.
        m_conf.store();
    }

    /**
     * Values are written as decimal strings, the form getValue reads back; the boost flags and the
     * extra byte are not written.
     */
    private void translateToConf(ICopIoConfigRead read) {
        m_conf.setProperty(IO_SET_DIN_REFERENCE_LEVEL, Integer.toString(m_adReferenceLevel));
        m_conf.setProperty(IO_SET_DIN_HYSTERESIS, Integer.toString(m_dinHysteresis));

        // din notification configs
        for(int i = 0; i < NUM_INPUTS; i++) {
            m_conf.setProperty(IO_IN_KEY + (i+1) + SETTING_1, Integer.toString(m_ioNotificationConfig[i]));
        }

        for(int i = 0; i < NUM_OUTPUTS; i++) {
            m_conf.setProperty(IO_OUT_KEY + (i+1) + SETTING_1, Integer.toString(m_outConfig[i]));
        }
    }

    public void readCurrentSettings()
    {
        try
        {
            // A successful read clears m_readFailed; any exception sets it, and the delegates are
            // then skipped on that call.
            m_cop.sendCommand(m_read);
            m_readFailed = false;
            if(m_firstRead)
            {
                m_adConfig.readCurrentSettings();
                m_pcntConfig.readCurrentSettings();

                m_firstRead = false;
            }
        }
        catch(Exception e)
        {
            m_readFailed = true;
        }
    }
    /** {@inheritDoc} */
    public boolean compare(boolean finalize)
    {
        // A reference level or hysteresis of 0 counts as unset and never causes a difference. When
        // these or the boost flag differ and finalize is true, the device value replaces the local
        // one.
        boolean differs = false;
        
        // ad a dig ref level
        if(m_adReferenceLevel != 0 && (m_adReferenceLevel != m_read.getAdDinReferenceLevel()))
        {
            differs = true;
            m_adReferenceLevel = (finalize) ? m_read.getAdDinReferenceLevel() : m_adReferenceLevel;
        }
        
        // ad & dig hysteresis
        if(m_dinHysteresis != 0 && (m_dinHysteresis != m_read.getDinHysteresis()))
        {
            differs = true;
            m_dinHysteresis = (finalize) ? m_read.getDinHysteresis() : m_dinHysteresis;
        }

        // poweroutput boost
        if(m_powOutBoost != m_read.getPowerBoostStatus())
        {
            differs = true;
            m_powOutBoost = (finalize) ? m_read.getPowerBoostStatus() : m_powOutBoost;
        }
       
        // input
        for(int i=0;i<NUM_INPUTS;i++)
        {
            // Device indexes are 1-based. An entry of -1 is compared as is, so it differs from any
            // other device value.
            if(m_ioNotificationConfig[i] != m_read.getDinNotificationConfig(i+1))
                differs = true;
        }

        // output
        for(int i=0;i<NUM_OUTPUTS;i++)
        {
            if(m_outConfig[i] != m_read.getOutputConfig(i+1))
                differs = true;
        }
        
        // The delegates receive the same finalize flag, so a confirming compare also resets their
        // values to the device state.
        if(m_adConfig.compare(finalize))
        {
            differs = true;
        }
        if(m_pcntConfig.compare(finalize))
        {
            differs = true;
        }
        
        return differs;
    }

    // POWEROUTPUT
    
    /** {@inheritDoc} */
    public void setPowerOutBoost(boolean boost) 
    {
        m_powOutBoost = boost;
    }
    
    /** {@inheritDoc} */
    public boolean getPoweroutBoost() {
        return m_powOutBoost;
    }
    
    /** {@inheritDoc} */
    public void setDin1AsIgn(boolean ign) 
    {
        m_din_1IsIgn = ign;
    }
    
    /** {@inheritDoc} */
    public boolean isDin1Ign() {
        return m_din_1IsIgn;
    }

    /** {@inheritDoc} */
    public void setOutputSettings(int index, int setting, int configurationWord)
    {        
        // An index above the output count is ignored.
        if(setting == 1 && index <= NUM_OUTPUTS)
            m_outConfig[index-1] = configurationWord;
    }

    /** {@inheritDoc} */
    public int getOutputSettings(int index, int setting)
    {
        int config = -1;
        
        if(setting == 1)
            config = m_outConfig[index-1];
        return config;  
    }
    
    /** {@inheritDoc} */
    public void setOutputSettingType(int index, boolean andConf)
    {
        // Replaces the whole output word with 1 or 0, dropping any other bits.
        m_outConfig[index-1] = (andConf) ? 1 :0;
    }
    
    /** {@inheritDoc} */
    public boolean getOutputSettingType(int index)
    {
        int config = m_outConfig[index-1];
      
        return ((config & 0x1) != 0) ? true : false;
    }

    /** {@inheritDoc} */
    public void setInputSettings(int index, int setting, int configurationWord)
    {        
        if(setting == 1)
            m_ioNotificationConfig[index-1] = configurationWord;
    }

    /** {@inheritDoc} */
    public int getInputSettings(int index, int setting)
    {
        int config = -1;
        // Only the low two bits are returned: bit 0 is the andConf flag, and bit 1 is set when not
        // rising, as stored by setInputSettingType.
        if(setting == 1)
            config = m_ioNotificationConfig[index-1] & 0x3;
        return config;
    }

    /** {@inheritDoc} */
    public void setInputSettingType(int index, boolean rising, boolean andConf)
    {
        // Rising gives 0 and not rising gives 2, with 1 added for andConf; for example, not rising
        // with andConf stores 3.
        int config = (rising) ? 0 : 2;
        if(andConf)
            config |= 1;
        setInputSettings(index, 1, config);
    }

    /** {@inheritDoc} */
    public void enableAd(int index, boolean enable)
    {
        m_adConfig.enableConfigurationFunction(index, enable);
    }
    
    /** {@inheritDoc} */
    public boolean isAdEnabled(int index)
    {
        return m_adConfig.isConfigurationFunctionEnabled(index);
    }
    
    /** {@inheritDoc} */
    public void enablePulseCounter(int index, boolean enable)
    {
        m_pcntConfig.enableConfigurationFunction(index, enable);
    }
    
    /** {@inheritDoc} */
    public boolean isPulseCounterEnabled(int index)
    {
        return m_pcntConfig.isConfigurationFunctionEnabled(index);
    }

    /** {@inheritDoc} */
    public void setDinReferenceLevel(int referenceLevel)
    {
        // A value of 0 makes compare ignore the reference level, so the device keeps its own.
        m_adReferenceLevel = referenceLevel;
    }
    
    /** {@inheritDoc} */
    public int getDinReferenceLevel()
    {
        return m_adReferenceLevel;
    }
    
    /** {@inheritDoc} */
    public void setDinHysteresis(int hysteresis)
    {
        m_dinHysteresis = hysteresis;
    }
    
    /** {@inheritDoc} */
    public int getDinHysteresis()
    {
        return m_dinHysteresis;
    }
     
    /** {@inheritDoc} */
    public void setPulseCounterHysteresisLevel(int hysteresis)
    {
        m_pcntConfig.setParameter(PCNT_HYSTERESIS, hysteresis);
    }
    
    /** {@inheritDoc} */
    public int getPulseCounterHysteresisLevel()
    {
        return m_pcntConfig.getParameter(PCNT_HYSTERESIS);
    }
    
    /** {@inheritDoc} */
    public void setPulseCounterReferenceLevel(int referenceLevel)
    {
        m_pcntConfig.setParameter(PCNT_REFLEVEL, referenceLevel);
    }
    
    /** {@inheritDoc} */
    public int getPulseCounterReferenceLevel()
    {
        return m_pcntConfig.getParameter(PCNT_REFLEVEL);
    }
}
