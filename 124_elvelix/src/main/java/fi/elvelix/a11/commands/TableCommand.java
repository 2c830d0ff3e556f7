package fi.elvelix.a11.commands;

import fi.elvelix.device.control.io.ports.IoConfigReader;
import fi.elvelix.a11.device.cop.ByteBlock;

/**
 * Reads I/O configuration: header bytes 1 to 3, then two tables, each led by a row count and row
 * stride byte.
 */
public class TableCommand  extends ByteBlock implements IoConfigReader
{
    private byte[] primaryTable;
    private int rowCount;
    private int rowStride;
   
    private byte[] secondaryTable;
    private int secondCount;
    private int secondStride;
    
    private byte[] response;

    public TableCommand()
    {
        super(0x0401, 1);
    }
    
    protected TableCommand(int subCode, int flags)
    {
        super(0x0401, 128);
    }

    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected byte[] buildData()
    {
    	return EMPTY;
    }

    // --------------------------------------------------------------
    /**
     * Parse response into the output and input mapping tables.
     */
    public void handleResponse(byte[] data)
    {
        this.response = data;
        
        // Byte 4 and 5 give the first table's row count and stride; the table starts at byte 6.
        rowCount = data[4] & 0x000000FF;
        rowStride = data[5] & 0x000000FF;
        
        primaryTable = new byte[rowCount * rowStride];
        
        System.arraycopy(data, 6, primaryTable, 0, primaryTable.length);
	        
        // The second table's count and stride follow the first table directly.
        int offset = 6 + (rowCount * rowStride);
        	
    	secondCount = data[offset++] & 0x000000FF; 
        secondStride = data[offset++] & 0x000000FF;
	        
        secondaryTable = new byte[secondCount * secondStride];
	        
        // 8 + primaryTable.length equals the offset after both header bytes, so this matches
        // offset.
        System.arraycopy(data, 8 + primaryTable.length, secondaryTable, 0, secondaryTable.length);
    }

    // --------------------------------------------------------------
    /**
     * Power boost flag.
     */
    public final boolean isPowBoost() 
    {
        // Bit 1 of byte 1 is the power boost flag, as written by TableWriteCommand.
        return (0 != (this.response[1] & 2)) ? true : false;        
    }

    // --------------------------------------------------------------
    /**
     * Get hysteresis for logical inputs.
     * 
     * @return din hysteresis.
     */
    public final int getDinHysteresis() 
    {        
    	return this.response[3] & 0x000000FF;        
    }

    // --------------------------------------------------------------
    /**
     * Get DIN trigger level.
     * 
     * @return din trigger level.
     */
    public final int getDinReferenceLevel() 
    {
    	return this.response[2] & 0x000000FF;    	
    }

    // --------------------------------------------------------------
    /**
     * Returns logical input value for specified physical input.
     * 
     * @param physicalInput
     *            physical input to inquire mapping for.
     * @return -1 if physical input is unmapped otherwise logical input value.
     */
    public final int getInputSetting(int physicalInput)
    {
        int offset = 0;
        
        // Rows are searched by their first byte, compared unsigned. An empty table has no row to
        // read.
        if(this.secondaryTable.length == 0)
        {
        	return -1;
        }
        while((this.secondaryTable[offset] & 0x000000FF) != physicalInput)
        {
        	offset += secondStride;
        	
        	if(offset >= this.secondaryTable.length)
        	{
        		return -1;
        	}
        }
        
        // Second byte of the matching row is returned unsigned.
        return this.secondaryTable[offset + 1] & 0x000000FF; 
    }

    // --------------------------------------------------------------
    /**
     * Returns physical output line for specified logical output.
     * 
     * @param logicalOutput
     *            logical output to inquire mapping for.
     * @return -1 if logical output is unmapped otherwise physical output value.
     */
    public final int getOutputSetting(int logicalOutput)
    {
        int offset = 0;
        
        // Same search over the first table, keyed by logical output.
        if(this.primaryTable.length == 0)
        {
        	return -1;
        }
        while((this.primaryTable[offset] & 0x000000FF) != logicalOutput)
        {
        	offset += rowStride;
        	
        	if(offset >= this.primaryTable.length)
        	{
        		return -1;
        	}
        }
        
        return this.primaryTable[offset + 1] & 0x000000FF; 
    }
}
