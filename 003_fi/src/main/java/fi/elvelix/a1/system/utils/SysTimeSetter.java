/*
 * Keeps SysTime in step with the real-time clock read from the COP driver. initialize reads the
 * clock once and then registers as a listener, so later position status events with fix 2 or 3
 * trigger a new read. A read that moves the deviation by more than a second dispatches event 4,
 * and a non-permanent setter then unregisters itself.
 */
package fi.elvelix.a1.system.utils;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.ICopPosStatus;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a1.system.event.SimpleEvent;

import org.apache.commons.logging.Log;

public class SysTimeSetter implements IEventListener
{
	private final boolean m_perm;

	public static char[] timeSetterId = new char[] { 'S', 'T', 's' };

	private final Log m_log;

	private final ICopDriver m_cop;

	private IEventDispatcher m_dispatcher;

	public SysTimeSetter(Log log, ICopDriver cop, boolean perm)
	{
		m_perm = perm;
		m_log = log;
		m_cop = cop;
		// The COP driver also serves as the dispatcher until setEventDispatcher replaces it.
		m_dispatcher = m_cop;
	}

	public void setEventDispatcher(IEventDispatcher eventDispatcher)
	{
		m_dispatcher = eventDispatcher;
	}

	public void initialize()
	{
		getRtcTime();
		m_cop.addEventListener(timeSetterId, this);
	}

	@Override
	public void handleEvent(IEvent ev)
	{
		// position status event
		if (5 == ev.getEventType()) {
			int fix = ((ICopPosStatus) ev.getDataObject()).getCurrentFix();

			switch (fix) {
				case 2:
				case 3:
					getRtcTime();
					break;

				default:
			}
		}
	}

	/**
	 * Gets time from RTC in COP. setDeviation returns true if time was updated
	 */
	public void getRtcTime()
	{
		try {
			CopV1Command com = new CopV1Command(135, 7);
			m_cop.sendCommand(com);
			byte[] buf = com.getBuffer();
			long oldDeviation = SysTime.getDeviation();

			// The clock value is in seconds, so times 1000 minus local millis gives the offset:
			// 1000 s against a local 999500 ms gives deviation 500, ranked by the source in
			// buf[6].
			if (SysTime.setDeviation(com.getLong(2, buf) * 1000
			        - System.currentTimeMillis(), buf[6])) {
				if (oldDeviation != 0) {
					// no dispatch time messages when first time set
					m_dispatcher.dispatchEvent(new SimpleEvent(4));
					if (!m_perm) {
						release();
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a command that throws, only logs a warning and leaves the
			// deviation unchanged.
			m_log.warn("System Clock Update err");
		}
	}

	public void release()
	{
		m_cop.removeEventListener(timeSetterId);
	}
}
