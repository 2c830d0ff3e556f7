package fi.elvelix.a1.system.utils;

/**
 * Software watchdog that keeps feeding the hardware watchdog only while its counter keeps being
 * updated.
 */
public interface ISwWatchdog {

	/**
	 * used to update counter-value of a watchdog, if
	 * countedValue is not updated within certain seconds
	 * HW-watchdog is not updated and module will be restarted
	 * @see #requestReset(int)
	 * @param countedValue counter value
	 */
	public void update(int countedValue);

	/**
	 * can be called when module resources are returned back to base stations etc
	 * caution: will reset radios and modules alike, see it as module update
	 * @param milliSecondsAfterWhichReset ask a soft watchdog not to reset before given time, after time SW-watchdog will reset
     */
	public void requestReset(int milliSecondsAfterWhichReset);
 
}
