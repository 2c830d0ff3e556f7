/*
 * Gives the CAN port the FMS protocol id and the settings bytes of an attached settings object,
 * and holds the bus status recorded for a read. The settings object must be attached through
 * setSimpleProtocolConfig before the settings bytes are read or written.
 */
package fi.elvelix.a11.system.can.fms;

import fi.elvelix.a11.system.can.CanStatusRecord;
import fi.elvelix.a11.system.can.ICanProtocolConfig;
import fi.elvelix.a11.system.can.ICanProtocolSimpleSetting;

public class CanFmsProtocolConfig implements ICanProtocolConfig
{
    // Object members
    
    private ICanProtocolSimpleSetting m_simple;
    
    /**
     * This holds the value from setCanbusStatus; isStatusOk is true only when it equals 3.
     */
    private int m_canBusStatus;
    
    
    // Constructor
    
    public CanFmsProtocolConfig()
    {
    }
    
    
    public int getListCount()
    {
        return 6;
    }

    public int getProtocolId()
    {
        return 2;
    }

    public byte[] getProtocolRegistration()
    {
        return null;
    }

    public byte[] getProtocolSettings()
    {
        // Returns the settings object's own array, so later flag changes are visible in what was
        // returned.
        return this.m_simple.getSettingsAsBytes();
    }

    public CanStatusRecord[] getProtocolStatuses()
    {
        return null;
    }
    
    
    public void setCanbusStatus(int status)
    {
        this.m_canBusStatus = status;
    }
    
    public boolean isStatusOk()
    {
        return this.m_canBusStatus == 3;
    }
    
    public int getCanBusStatus()
    {
        return this.m_canBusStatus;
    }
    
    public void setProtocolRegistration(byte[] data)
    {
        return;
    }

    public void setProtocolSettings(byte[] settings)
    {
        // Copies bytes from offset 0 into the attached settings; the incoming array must hold at
        // least as many bytes as the settings array.
        this.m_simple.parseConfigurationBytes(0, settings);
    }
    
    public void setProtocolStatuses(CanStatusRecord[] records)
    {
        
    }
    
    public void setSimpleProtocolConfig(ICanProtocolSimpleSetting setting)
    {
        this.m_simple = setting;
    }
    
    public ICanProtocolSimpleSetting getSimpleProtocolConfig()
    {
        return this.m_simple;
    }
    


}
