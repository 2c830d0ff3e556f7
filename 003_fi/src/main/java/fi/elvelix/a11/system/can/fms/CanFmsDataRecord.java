/*
 * Wraps another CAN data record and reads FMS status flags from the first byte of its data info,
 * while all other calls pass straight through to the wrapped record. Every method dereferences the
 * wrapped record, so an object made with the no-argument constructor must get setCanDataRecord
 * before any other call.
 */
package fi.elvelix.a11.system.can.fms;

import fi.elvelix.a11.system.can.ICanDataRecord;

public class CanFmsDataRecord implements ICanDataRecord
{

    private ICanDataRecord m_record;
    
    
    public CanFmsDataRecord()
    {
    }
    
    public CanFmsDataRecord(ICanDataRecord record)
    {
        this.m_record = record;
    }
    
    public void setCanDataRecord(ICanDataRecord record)
    {
        this.m_record = record;
    }
    
    public int getFmsStatus()
    {
        // Gives the whole first info byte as 0–255, and each is... method below tests one bit of
        // this same byte.
        return this.m_record.getDataInfo()[0] & 0xff;
    }
    
    public boolean isStatusUpdated()
    {
        return (this.m_record.getDataInfo()[0] & 0x80) != 0;
    }
    
    public boolean isOverSpeedEventActive()
    {
        return (this.m_record.getDataInfo()[0] & 0x8) != 0;
    }
    

    public boolean isHbEventActive()
    {
        return (this.m_record.getDataInfo()[0] & 0x4) != 0;
    }
    
    public boolean isDataUpdated()
    {
        // The mask 0x23 covers bits 0, 1 and 5, so any one of them set counts as updated; for
        // example, a status of 0x02 gives true.
        return (this.m_record.getDataInfo()[0] & 0x23) != 0;
    }
    
    
    public byte[] getData()
    {
        return m_record.getData();
    }
    
    private int getDataSize()
    {
        // The sixth info byte is read as an unsigned value from 0 to 255.
        return m_record.getDataInfo()[5] & 0xff;
    }
    
    
    public byte[] getDataInfo()
    {
        return m_record.getDataInfo();
    }
    

    public int getProtocolId()
    {
        return m_record.getProtocolId();
    }


    public boolean getBusErrorStatus()
    {
        return m_record.getBusErrorStatus();
    }


    public int getCanPort()
    {
        return m_record.getCanPort();
    }


    public boolean getOverFlowStatus()
    {
        return m_record.getOverFlowStatus();
    }


    public boolean getPortActiveStatus()
    {
        return m_record.getPortActiveStatus();
    }


    public boolean getProtocolActiveStatus()
    {
        return m_record.getProtocolActiveStatus();
    }


    public int getStatus()
    {
        return m_record.getStatus();
    }


    public boolean getTxErrorStatus()
    {
        return m_record.getTxErrorStatus();
    }


    public boolean getTxOngoingStatus()
    {
        return m_record.getTxOngoingStatus();
    }
    
    
}
