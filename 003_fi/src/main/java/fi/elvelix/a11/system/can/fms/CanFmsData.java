/*
 * Carries one FMS read through the CAN port: the manager builds it with the reset-at-read choice,
 * hands it to the port read, and then takes back the records stored through setParsedData.
 */
package fi.elvelix.a11.system.can.fms;

import fi.elvelix.a11.system.can.CanDataParser;
import fi.elvelix.a11.system.can.ICanDataParser;
import fi.elvelix.a11.system.can.ICanDataRecord;
import fi.elvelix.a11.system.can.ICanProtocolData;

public class CanFmsData implements ICanProtocolData
{
    // Static members
   
    private static CanDataParser m_parser = new CanDataParser();
    
    // Object Members
    
    private byte[] m_settings = new byte[1];
    
    private ICanDataRecord[] m_dataRecords;  
    
    
    
    // Constructor
    
    public CanFmsData(boolean resetAtRead)
    {
        setDataReset(resetAtRead);
    }
    
    
    public void setDataReset(boolean resetAtRead) 
    {
        // The single byte is 1 for reset at read and 0 otherwise; getReadSettings returns this
        // same array, so a later call also changes any copy already handed out.
        m_settings[0] = (byte)(resetAtRead ? 1 : 0);
    }

    
    public byte[] getWriteData() 
    {
        return null;
    }


    public ICanDataParser getDataParser() 
    {
        return m_parser;
    }


    public byte[] getReadSettings() 
    {
        return m_settings;
    }


    public byte[] getWriteSettings() 
    {
        return null;
    }


    public void setParsedData(ICanDataRecord[] results)
    {
        this.m_dataRecords = results;
    }


    public ICanDataRecord[] getParsedData()
    {
        return this.m_dataRecords;
    }


    public int getProtocol()
    {
        // This is the same protocol number that CanFmsProtocolConfig.getProtocolId reports.
        return 2;
    }

}
