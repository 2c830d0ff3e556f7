package fi.elvelix.a1.system.watchdog;

import fi.elvelix.a1.system.utils.Properties;

import java.io.IOException;

public interface IWatchdog
{
	public abstract void configure(Properties props);

	/**
	 * Throws IOException when the watchdog cannot be set up.
	 */
	public abstract void initialize() throws IOException;

	/**
	 * Returns a readable name for a state value such as the one passed to wdCpuStateChanged.
	 */
	public abstract String stateToString(int state);

	public abstract void stop();

	/**
	 * Called with the state digit parsed from a matching URC.
	 */
	public abstract void wdCpuStateChanged(int state);

	public abstract void release();

	/**
	 * How long to wait to allow application to make a normal shutdown
	 * @return
	 */
	public abstract int getTransitionTime();

	/**
	 * Sets the time to wait for application to stop itself gracefully
	 * @param transitionTime
	 */
	public abstract void setTransitionTime(int transitionTime);

	/**
	 * Watch dog timeout in seconds
	 * 
	 * @return The time-out value of the watch dog in seconds
	 */
	public abstract long getWdTimeout();

	/**
	 * Sets the watch dog time-out value.
	 * Does not immediately start watch dog countdown or tickle the watch dog.
	 * Has to be called before watch dog is started.
	 * @param wdTimeoutSeconds Time-out value in seconds after which watch dog action time-out is reached
	 * and watch dog action (i.e. restart) is executed.
	 */
	public abstract void setWdTimeout(final long wdTimeoutSeconds);

	/**
	 * Starts the watch dog.
	 * Tickles the watch dog before returning from method.
	 * Requires that time-out value of watch dog has been set, see {@link #setWdTimeout(long)}.
	 * Call with caution as watch dog cannot be stopped. On restart watchdog is operational
	 * automatically once it has been started.
	 */
	public abstract void start();

	/**
	 * Tests whether watchdog is enabled
	 * @return
	 */
	public abstract boolean isRunning();

	/**
	 * Resets the COP
	 */
	public abstract void resetCop();

}
