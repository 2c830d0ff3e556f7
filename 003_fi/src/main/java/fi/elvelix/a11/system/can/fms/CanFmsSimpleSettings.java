/*
 * Holds FMS settings as a 4-byte array sent to the port: byte 1 holds flag bits, byte 2 a speed
 * difference and byte 3 an address. The reset-at-read choice is kept in a separate field that is
 * not sent. Named getters and setters work on single flag bits, while getSetting and setSetting
 * map numeric ids to bytes so the manager can load and store them as properties.
 */
package fi.elvelix.a11.system.can.fms;

import fi.elvelix.a11.system.can.ICanProtocolSimpleSetting;

public class CanFmsSimpleSettings implements ICanProtocolSimpleSetting
{
    // Static members
    
    private static final int SETTINGS_LENGTH = 4;
    
    /**
     * These ids are not byte positions; for example, FLAGS (3) maps to byte 1 and RESET_VALUES (2)
     * maps to the separate reset field.
     */
    public static final int SETTING_FMS_ACTIVE = 0;
    public static final int SETTING_FMS_HB_SPEED_DIFF = 1;
    public static final int SETTING_FMS_RESET_VALUES = 2;
    public static final int SETTING_FMS_FLAGS = 3;
    public static final int SETTING_FMS_SENDER_ADDRESS_REQUIRED = 4;

    // Object members

    // Byte 1 holds the flag bits (bit 0 = protocol active), byte 2 the harsh
    // braking speed difference and byte 3 the required sender address.
    
    private byte[] m_settings;
    
    private boolean m_reset;
    
    // Constructor
    
    public CanFmsSimpleSettings()
    {
        m_settings = new byte[SETTINGS_LENGTH];
    }
    
    
    /**
     * The given array is used as is; getters index up to byte 3, so a shorter array fails on those
     * calls.
     */
    public CanFmsSimpleSettings(byte[] settings)
    {
        this.m_settings = settings;
    }
    

    public boolean getActivationStatus()
    {
        return getBin(1);
    }

    public void setProtocolActiveSetting(boolean enabled)
    {
        setBin(enabled,1);
    }

    public void setHarshBrakingEvent(boolean enabled)
    {
        setBin(enabled, 2);
    }
    
    public boolean  getHarshBrakingEvent()
    {
        return getBin(2);
    }
    
    public void setOverSpeedingEvent(boolean enabled)
    {
        setBin(enabled, 4);
    }
    
    public boolean getOverSpeedingEvent()
    {
        return getBin(4);
    }
    
    public void setSenderAddresRequired(boolean enabled, int address)
    {
        setBin(enabled, 0x40);
        // The address is stored even when disabled, but the getter returns -1 unless bit 0x40 is
        // set.
        m_settings[3] = (byte)(address & 0xff); 
    }
    
    public int getSenderAddresRequired()
    {
    	// For example, with byte 1 = 0x41 and byte 3 = 0x17 the result is 23; with byte 1 = 0x01
    	// it is -1.
    	if(getBin(0x40))
        return m_settings[3] & 0xff;
    	else
    		return -1;
    }

    public void setHarshBrakingValue(boolean enabled, int value)
    {
        setBin(enabled, 0x80);
        // As with the sender address, the value is stored regardless, and the getter hides it
        // behind bit 0x80.
        m_settings[2] = (byte)(value & 0xff); 
    }
    
    public int getHarshBrakingValue()
    {
    	if(getBin(0x80))
    		return m_settings[2] & 0xff;
        return -1;
    }
    
    public void setReadReset(boolean reset)
    {
        this.m_reset = reset;
    }
    
    public boolean getReadReset()
    {
        return this.m_reset;
    }
    
    public int getSetting(int settingId)
    {
    	switch (settingId) {
    	case SETTING_FMS_ACTIVE: return m_settings[1] & 0x01;
    	case SETTING_FMS_HB_SPEED_DIFF: return m_settings[2] & 0xff;
    	case SETTING_FMS_RESET_VALUES: return m_reset ? 1 : 0;
    	// The final mask keeps only the low 8 bits, so the result equals byte 1 read as 0–255 and
    	// byte 0 drops out; for example, byte 1 = 0x81 gives 129 for any byte 0.
    	case SETTING_FMS_FLAGS: return (((m_settings[0] & 0xff) << 8) + m_settings[1]) & 0xff;
    	case SETTING_FMS_SENDER_ADDRESS_REQUIRED: return m_settings[3] & 0xff;
    	}
    	// An unknown id returns -1.
    	return -1;
    }
    
    public void setSetting(int settingId, int value)
    {
        switch (settingId) {
        // Only the value 1 activates; any other value clears bit 0.
        case SETTING_FMS_ACTIVE: setProtocolActiveSetting(value == 1); break;
        case SETTING_FMS_HB_SPEED_DIFF: m_settings[2] = (byte)(value & 0xff); break;
        case SETTING_FMS_RESET_VALUES: m_reset = value == 1; break;
        // This replaces the whole flag byte, including the active bit, so the active state must be
        // set after loading the flags, as the manager does.
        case SETTING_FMS_FLAGS: m_settings[1] = (byte)(value & 0xff); break;
        case SETTING_FMS_SENDER_ADDRESS_REQUIRED: m_settings[3] = (byte)(value & 0xff); break;
        }
    }

    public byte[] getSettingsAsBytes()
    {
        return this.m_settings;
    }

    public int getSettingsBinaryLength()
    {
        return SETTINGS_LENGTH;
    }

    public void parseConfigurationBytes(int offset, byte[] settings)
    {
        // Exactly as many bytes as the settings array holds are copied starting at the offset; a
        // shorter source throws an index exception.
        System.arraycopy(settings, offset, m_settings, 0, m_settings.length);
    }
    
    private boolean getBin(int flag)
    {
        // All flag tests use byte 1 only; for example, flag 0x04 on byte 1 = 0x05 gives true.
        return (m_settings[1] & flag) != 0;
    }
    
    private void setBin(boolean add,int flag)
    {
        if(add)
            m_settings[1] |= flag;
        else
            m_settings[1] = (byte) ((m_settings[1] & ~flag) & 0xff); 
    }
    
}
