package fi.elvelix.a1.system.utils;

import fi.elvelix.a1.system.at.IUrcHandler;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;

import org.apache.commons.logging.Log;

/**
 * Handles battery/temperature urcs.
 *
 */
public class BatteryUrcHandler implements IUrcHandler
{
	private IEventDispatcher m_target;
	private Log m_log;

	// temp status (undertemperature/overtemperature)
	private int m_previousTempStatus = 0;
	// minimum interval between battery low events
	private long BATT_LOW_TIMEOUT = new Long(30*60*1000).longValue();
	private long battLowTime = 0;
	private final String SH = " -> Shutdown!";
	private final String CIEV = "\r\n+CIEV";
	private final String SBC = "\r\n^SBC";
	private final String SCTM = "\r\n^SCTM_";

	public BatteryUrcHandler(Log log, IEventDispatcher target)
	{
		m_log = log;
		m_target = target;
	}

	/**
	 * Handles battery/temperature events.
	 */
	public void handleUrc(String urcString)
	{
		if (urcString.startsWith(CIEV)){
			// battery low and temperature sensor
			// +CIEV: <ind>,<value>[,<emergency_call>]
			// 0 = battchg
			// 0 Battery Charge Level in one of the following states:
			// 0 Battery is getting empty. Switch off the ME within 2 to 3 minutes
			// 1 Battery very weak. Switch off the ME within 1 minute (alarm call is already causing switch-off process of the ME)
			// 2 Battery low. Switch off the ME within 30 seconds (alarm call has already caused switch-off process of the ME)
			// 3 Battery full or charging process is finished
			// 4 The ME is powered by the fixed power supply.
			// 5 or 6 The battery charge level depends on the technology used for the battery pack (see command ^SPOW). Not only voltage but
			// also additional information like temperature and capacity is analized for evaluation a suitable battery charges level information
			if ( urcString.indexOf("battchg")!=-1){
				// Reads the first character after the first comma, i.e. the indicator value;
				// levels 0 and 1 raise a low-battery event.
				switch (urcString.charAt(urcString.indexOf(",")+1)){
					case '0':
					case '1':
						// Zero means no event has been sent yet, so the first low reading always
						// sends one.
						if (battLowTime == 0 || battLowTime + BATT_LOW_TIMEOUT < System.currentTimeMillis()){
							// call to battery low event
							SimpleEvent batteryEvent = new SimpleEvent(20);
							m_target.dispatchEvent(batteryEvent);
							battLowTime = System.currentTimeMillis();
						}
					break;
					case '4':
					break;
				}
			}
		} else if (urcString.startsWith(SBC)){
			// auto shutdown because of low battery
			// ^SBC: Undervoltage -> Shutdown!
			// ^SBC: Undervoltage warning -> Shutdown!
			// ^SBC: Overvoltage warning -> Shutdown!
			int colonIdx = urcString.indexOf(':');
			String status = urcString.substring(colonIdx + 2).trim();
			m_log.warn("[Batt] " + status + SH);
			// "Over...warning" gives status 4, plain "Over..." gives 3, and any undervoltage
			// message gives 0.
			if (status != null && status.indexOf("Over") >= 0){
				if (status.indexOf("warn") > 0){
					createFatalEvent(4);
				} else {
					createFatalEvent(3);
				}
			} else {
				createFatalEvent(0);
			}
		} else if (urcString.startsWith(SCTM)){
			// temperature status
			// ^SCTM_B 2
			// Temperature Sensor Status
			// -2 Alert undertemperature shutdown
			// -1 Alert undertemperature
			// 0 Normal temperature
			// 1 Alert overtemperature
			// 2 Alert overtemperature shutdown
			int colonIdx = urcString.indexOf(':');
			String status = urcString.substring(colonIdx + 2).trim();
			// Throws NumberFormatException when the value after the colon is not an integer.
			int batteryStatus = Integer.parseInt(status);
			switch (batteryStatus){
				case -2:
					// auto shutdown because of undertemp
					m_log.fatal("Undertemp. -> Shutdown!");
					createFatalEvent(batteryStatus);
				break;
				case -1:
					m_log.warn("Undertemp.");
					// Warning events go out only when the status changes; shutdown states (-2, 2)
					// always raise a fatal event.
					if (m_previousTempStatus != -1){
						createTempEvent(batteryStatus);
					}
				break;
				case 0:
					m_log.info("Temp OK.");
					if (m_previousTempStatus != 0){
						createTempEvent(batteryStatus);
					}
				break;
				case 1:
					m_log.warn("Overtemp.");
					if (m_previousTempStatus != 1){
						createTempEvent(batteryStatus);
					}
				break;
				case 2:
					// auto shutdown because of overtemp
					m_log.fatal("Overtemp. -> Shutdown!");
					createFatalEvent(batteryStatus);
				break;
			}
			m_previousTempStatus = batteryStatus;
		} else {
			return;
		}
		m_log.debug(urcString);
	}

	/**
	 * Sends an alert to event handling system with the given temperature status.
	 */
	private void createTempEvent(int batteryStatus){
		SimpleEvent tempEvent = null;
		switch (batteryStatus){
			case -2:
			break;
			case -1:
				tempEvent = new SimpleEvent(19);
			break;
			case 0:
				tempEvent = new SimpleEvent(17);
			break;
			case 1:
				tempEvent = new SimpleEvent(18);
			break;
			case 2:
			break;
		}
		// For -2 and 2, tempEvent stays null and is still dispatched, but handleUrc never passes
		// those values here.
		m_target.dispatchEvent(tempEvent);
	}

	/**
	 * Sends an alert to event handling system with shutdown information.
	 */
	private void createFatalEvent(int shutdownStatus){
		SimpleEvent fatalEvent = new SimpleEvent(22);
		fatalEvent.setDataObject(new Integer(shutdownStatus));
		m_target.dispatchEvent(fatalEvent);
	}
}
