package fi.elvelix.a1.system.io;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopPcntRead;
import fi.elvelix.aseries.system.io.IPulseCounterReader;

import java.io.IOException;

/**
 	Class for reading I/O pulse counter values.<br><br>
 * 	Values are cached by readAllCounters.
 */
public class PulseCounterReader implements IPulseCounterReader {

	private ICopDriver m_copDriver;

	private long m_elapsedTimeList[] =new long[2];
	private long m_MaxValueList[] =new long[2];
	private long m_valueList[] =new long[2];

	private boolean m_restartList[] = {false, false};

	/**
	 * <b>For internal use only.<b/><br>
	 * Sets <code>copDriver</code>.
	 */
	public void setCopDriver(ICopDriver copDriver) {
		m_copDriver = copDriver;
	}

	/**
	 * Returns the elapsed time (counter restart to maximum value).
	 */
	public long getElapsedTime(int counter) {
		return m_elapsedTimeList[counter - 1];
	}

	/**
	 * Returns the maximum counter value (or restart delay)
	 */
	public long getMaxValues(int counter) {
		return m_MaxValueList[counter - 1];
	}

	/**
	 * Returns current counter value
	 */
	public long getValue(int counter) {
		return m_valueList[counter - 1];
	}


	/**
	 * Enable restart counter for next reading operation
	 * @param counter : the counter to setting
	 * @param restart : restart mode
	 */
	public void setRestart(int counter, boolean restart) {
		m_restartList[counter - 1] = restart ;
	}


	/**
	 * Reuses one command object, sending it once per counter and copying its results after each
	 * send.
	 */
	public void readAllCounters() throws IOException {
		CopPcntRead pr = new CopPcntRead(0, m_restartList[0]);

		for (int i = 0; i < m_restartList.length; i++) {
			pr.setCounter(i + 1);
			pr.setRestart(m_restartList[i]) ;
			m_copDriver.sendCommand(pr);
			m_elapsedTimeList[i] = pr.getElapsedTime();
			m_MaxValueList[i] = pr.getMaxValue();
			m_valueList[i] = pr.getValue();
		}
	}
}
