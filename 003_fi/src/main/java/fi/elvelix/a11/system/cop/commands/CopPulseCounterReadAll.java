/*
 * Reads every pulse counter in one exchange. The request carries one restart flag byte per
 * counter, in counter order, set through setRestart with 1-based numbers. parseResponse walks the
 * reply's entries and stores each counter's count, elapsed time and maximum in arrays indexed by
 * counter number minus one, growing them when a higher number appears. The getters return those
 * arrays themselves, so a reference taken before a growth does not see later values.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterRead;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Pulse counter read all command.
 */
public class CopPulseCounterReadAll 
    extends CopV2Command 
    implements ICopPulseCounterRead {

    /**
     * One flag per counter, 1 to request a restart and 0 otherwise, sized by the constructor so it
     * matches m_numOfCounters.
     */
    private int [] m_restarts;
    private int m_numOfCounters = 2;
    
    /** Counter read value */
    private long[] m_readVals = new long[2];
    /** Elapsed value */
    private long m_elapsedTimes[] = new long[2];
    /** Maxvalues */
    private long m_maxVals[] = new long[2];

    /**
     * Create new CopPulseCounterReadAll object with default length of two pulse
     * counters.
     */
    public CopPulseCounterReadAll() {
        super(1031, 1);
        m_restarts = new int[2];
    }
    
    /**
     * Create new CopPulseCounterReadAll object for given number of pulse
     * counters.
     * 
     * @param numberOfCounters number of counters read
     */
    public CopPulseCounterReadAll(int numberOfCounters) {
        super(1031, 1);
        m_numOfCounters = numberOfCounters;
        m_restarts = new int[numberOfCounters];
    }
 
    public long[] getElapsedTimes() {
        return m_elapsedTimes;
    }
    
    public long[] getMaxValues() {
        return m_maxVals;
    }
    
    public long[] getValues() {
        return m_readVals;
    }

    
    public void setCounter(int num) {
        
    }

    /**
     * @param num 1-based pulse counter number
     */
    public void setRestart(int num, boolean restart) {      
        // Counter numbers run from 1 to the flag array's length; anything else throws before the
        // array is touched.
        if(num < 1 || num > m_restarts.length) {
            throw new IllegalArgumentException("Pulse counter number");
        }
        
        m_restarts[num-1] = (restart ? 1 : 0);
    }
    

    protected byte[] createData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for(int i = 0; i < m_numOfCounters; i++) {
            baos.write(m_restarts[i]);
        }
              
        return baos.toByteArray();
    }

    public void parseResponse(byte[] response) throws IOException {
    	// Reply layout: byte 0 is the counter count and byte 1 the entry length; each entry is led
    	// by the 1-based counter number and holds three 4-byte big-endian values.
    	int numberOfCounters = response[0];
    	int entryLen = response[1];
    	for (int pos = 2; pos < entryLen*numberOfCounters; pos += entryLen) {
    		// Each value is assembled unsigned: bytes 00 00 01 2C give 300, and FF FF FF FF give
    		// 4294967295 because the top byte is masked with a long constant.
    		int pcntNumber = response[pos];
    		System.out.println("pcntNumber: " + pcntNumber);
    		// Both constructors leave the value arrays with two slots, so counter 3 or higher
    		// first grows them to pcntNumber.
    		if(pcntNumber > m_readVals.length) {
    		    ensureCapacity(pcntNumber);
    		}
            // Counter value
            m_readVals[pcntNumber-1] = 
                (      0xff &  response[pos+4])      | 
                ((0xff << 8) & (response[pos+3] << 8))  |  
                ((0xff << 16) & (response[pos+2] << 16)) |
                ((0xffL << 24) & (response[pos+1] << 24));
             
            // Elapsed time since last restart
            m_elapsedTimes[pcntNumber-1] =  
                (      0xff &  response[pos+8])      | 
                ((0xff << 8) & (response[pos+7] << 8))  |  
                ((0xff << 16) & (response[pos+6] << 16)) |
                ((0xffL << 24) & (response[pos+5] << 24));
            
            // Maximum value 
            m_maxVals[pcntNumber-1] = 
                (      0xff &  response[pos+12])      | 
                ((0xff << 8) & (response[pos+11] << 8))  |  
                ((0xff << 16) & (response[pos+10] << 16)) |
                ((0xffL << 24) & (response[pos+9] << 24));
    	}
    }

    /**
     * Grow the value arrays to given size, keeping existing values.
     * @param newSize New size of arrays
     */
    private void ensureCapacity(int newSize) {
        // Each array is replaced by a larger one with the old values copied to the front; newSize
        // must not be below the current length or arraycopy throws.
        long[] tmp = m_readVals;
        m_readVals = new long[newSize];
        System.arraycopy(tmp, 0, m_readVals, 0, tmp.length);
        tmp = m_elapsedTimes;
        m_elapsedTimes = new long[newSize];
        System.arraycopy(tmp, 0, m_elapsedTimes, 0, tmp.length);
        tmp = m_maxVals;
        m_maxVals = new long[newSize];
        System.arraycopy(tmp, 0, m_maxVals, 0, tmp.length);
    }

}
