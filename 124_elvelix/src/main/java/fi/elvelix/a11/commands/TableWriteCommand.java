/*
 * Collects I/O table settings and encodes them as the write form of the table command. Setters
 * fill a flags word, two single-byte fields and two lists of two-byte mappings, and each setter
 * clears the inherited data field. buildData emits everything in a fixed order, and reset empties
 * it all. Replies are ignored.
 */
package fi.elvelix.a11.commands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import fi.elvelix.device.control.io.ports.IoConfigWriter;

public final class TableWriteCommand  extends TableCommand implements IoConfigWriter
{
    private Vector pairs = new Vector();
    private Vector tuples = new Vector();
    
    /**
     * startIndex carries the DIN reference level and count carries the hysteresis; each is sent as
     * a single byte.
     */
    private int startIndex, count, flags;
    
    public TableWriteCommand()
    {
        super(0x0401, 128);
    }
    
    // --------------------------------------------------------------
    /**
     * Build data part of the command.
     */
    protected final byte[] buildData()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try
        {
        	// Layout: flags high byte and low byte, reference level, hysteresis, then the
        	// output-mapping count and size 2 with its pairs, then the input-mapping count and
        	// size 2 with its pairs.
        	out.write((flags >> 8) & 0x000000FF);
	        out.write(flags & 0x000000FF);

	        out.write(startIndex);
	        out.write(count);			
	        
	        out.write(tuples.size());
	        out.write(2);
	
	        // Mappings are written in insertion order, and adding the same logical output twice
	        // sends both entries.
	        for(Enumeration e = tuples.elements(); e.hasMoreElements();)
	        {
	            out.write((byte[]) e.nextElement());
	        }	        
	        
	        out.write(pairs.size());
	        out.write(2);	       
	        
	        for(Enumeration e = pairs.elements(); e.hasMoreElements();)
	        {	        	
	            out.write((byte[]) e.nextElement());	            
	        }
	        
	        return out.toByteArray();
        }
        catch(IOException ex)
        {
        	ex.printStackTrace();
        	
        	// write(byte[]) is inherited from OutputStream and declares IOException, so the catch
        	// is required; it returns null.
        	return null;
        }
    }

    // --------------------------------------------------------------
    /**
     * Clears all pending settings.
     */
    public final void reset() 
    {        
    	// Resets every pending setting and both lists; nothing is sent here.
    	startIndex = count = flags = 0;
    	
        pairs.removeAllElements();
        tuples.removeAllElements();
        
        data = null;
    }
    
    public final void handleResponse(byte[] data)
    {        
    }
    
    public final void setPowBoost(boolean isPowerBoost)
    {
        flags &= 0xFFFFFFFD;
        
        // Bit 15 records that a boost setting was made and stays set even for false; bit 1 holds
        // the value. For example, setPowBoost(true) gives 0x8002, sent as 0x80, 0x02.
        flags |= 0x8000;
        
        if(isPowerBoost)
        {
            flags |= 2;
        }        
        
        data = null;
    }

	public final void setDinReferenceLevel(int din_trigger_reference)
	{
		this.startIndex = din_trigger_reference;
		
		data = null;
	}

	public final void setDinHysteresis(int din_hysteresis) 
	{
		this.count = din_hysteresis;
		
		data = null;
	}

	public final void setOutputSetting(int logicalOutput, int physicalOutput) 
	{
		// Each value is cut to its low byte; the logical output is stored first.
		tuples.addElement(new byte[] {(byte) logicalOutput, (byte) physicalOutput});
		
		data = null;
	}
    
    public final void setInputSetting(int physicalInput, int logicalInput)
    {
    	data = null;
    	
		// The physical input is stored first, then the logical input, each as its low byte.
		pairs.addElement(new byte[] {(byte) physicalInput, (byte) logicalInput});
    }
}
