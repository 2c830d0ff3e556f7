/*
 * Caches values for two pulse counters. setCopDriver must come first, then readAllCounters sends
 * one read-all command carrying the restart flags and replaces the cached arrays with its results.
 * The getters only return figures from the last read.
 */
package fi.elvelix.a11.system.io;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a11.system.cop.commands.CopPulseCounterReadAll;
import fi.elvelix.aseries.system.io.IPulseCounterReader;

import java.io.IOException;

public class PulseCounterReaderA11 implements IPulseCounterReader {

	private ICopDriver m_copDriver;
	private long[] m_elapsedTimeList;
	private long[] m_MaxValueList ;
	private long[] m_valueList ;
	private boolean[] m_restartList;
	
	public PulseCounterReaderA11(){
		super();
		m_elapsedTimeList = new long[2];
		m_MaxValueList = new long[2];
		m_valueList = new long[2];
		m_restartList = new boolean[]{false, false};
	}
	
	public void setCopDriver(ICopDriver driver){
		m_copDriver = driver;
	}
	
	/**
	 * Counter numbers start at 1: counter 1 is index 0 and counter 2 is index 1. Any other number
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public long getElapsedTime(int pulseCounterNumber){
		return m_elapsedTimeList[pulseCounterNumber-1];
	}
	
	public long getMaxValues(int pulseCounterNumber){
		return m_MaxValueList[pulseCounterNumber-1];
	}
	
	public long getValue(int pulseCounterNumber){
		return m_valueList[pulseCounterNumber-1];
	}
	
	public void setRestart(int counterNumber, boolean state){
		m_restartList[counterNumber-1] = state;
	}
	
	public void readAllCounters() throws IOException{
		CopPulseCounterReadAll readCmd = new CopPulseCounterReadAll();
		// Restart flags are not cleared after a read, so a flag set once is sent again on every
		// later read.
		for (int i = 0; i < m_restartList.length; i++) {
			readCmd.setRestart(i+1, m_restartList[i]);
		}
		m_copDriver.sendCommand(readCmd);
		
		// The arrays are swapped for the command's own arrays, so their lengths follow the
		// command's results.
		m_elapsedTimeList = readCmd.getElapsedTimes();
		m_MaxValueList = readCmd.getMaxValues();
		m_valueList = readCmd.getValues();
	}

}
