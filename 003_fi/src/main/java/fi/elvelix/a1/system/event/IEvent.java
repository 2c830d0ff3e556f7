/*
 * Declares the event contract the dispatcher delivers: an integer type code drawn from the
 * constants below, a parameter map, and a settable data object.
 */
package fi.elvelix.a1.system.event;

import fi.calnovan.collect.IntObjectMap;

public interface IEvent {

	int EVENT_TYPE_INPUT_CHANGED = 2;

	int EVENT_TYPE_OUTPUT_CHANGED = 3;

	int EVENT_TYPE_RTC_UPDATE = 4;

	int EVENT_TYPE_GPS_STATUS_CHANGED = 5;

	int EVENT_TYPE_SYSTEM_EVENT = 6;

	int EVENT_TYPE_IGN_ON = 7;

	int EVENT_TYPE_IGN_OFF = 8;

	int EVENT_TYPE_NET_CHANGED = 9;

	int EVENT_TYPE_IBUTTON = 11;

	int EVENT_TYPE_USART0 = 14;

	int EVENT_TYPE_USART1 = 15;

	int EVENT_TYPE_PWR_SUPPLY_CHANGED = 16;

	int EVENT_TYPE_TEMP_OK = 17;

	int EVENT_TYPE_TEMP_HIGH = 18;

	int EVENT_TYPE_TEMP_LOW = 19;
	
	int EVENT_TYPE_BATTERY_LOW = 20;
	
	int EVENT_TYPE_BATTERY_FATAL = 22;

	int EVENT_TYPE_TACHO_EVENT = 23;
	
	int EVENT_TYPE_CAN_EVENT = 24;
	
	int EVENT_TYPE_CHG_EVENT = 25;
	
	int EVENT_TYPE_MOTION_EVENT = 26;
	
	int EVENT_TYPE_PULSE_WIDTH_DETECTION_EVENT = 27;
	
	int EVENT_TYPE_DLKP_EVENT = 28;
	
	int EVENT_TYPE_GPS_MOVEMENT_EVENT = 29;
	
	/**
	 * Shares code 29 with GPS movement, so a listener cannot tell these two apart by getEventType
	 * alone.
	 */
	int EVENT_TYPE_ACCELERATION_EVENT = EVENT_TYPE_GPS_MOVEMENT_EVENT;
	
	int EVENT_TYPE_AD_SAMPLING_EVENT = 30;
	
	int EVENT_TYPE_FUEL_SAMPLING_EVENT = 31;
	
	int EVENT_TYPE_GPS_ASSIST_REQUEST = 32;
	
	int EVENT_TYPE_USART2 = 33;
	
	int EVENT_TYPE_TACHO_RDL = 34;
	
	int EVENT_TYPE_CAN_FIFO = 35;
	
	int EVENT_TYPE_CAN_DID = 36;
	
	int EVENT_TYPE_CAN_SQ_DATA_PACKET = 37;
	
	int EVENT_TYPE_ACC_CALIBRATION = 38;
	
	/**
	 * Same value as calibration (38), so listeners switching on the type code see a single case.
	 */
	int EVENT_TYPE_ACC_ORIENTATION = EVENT_TYPE_ACC_CALIBRATION;
	
	int EVENT_TYPE_SYSTEM_INFO_EVENT = 40;
	
	int EVENT_TYPE_USART3 = 41;
	
	int EVENT_TYPE_USART4 = 42;
	
	int EVENT_TYPE_WLAN_ACCESS_POINT_SEARCHING = 54;
	
	int EVENT_TYPE_WLAN_ACCESS_POINT_CONNECTED = 55;
	
	int EVENT_TYPE_WLAN_ACCESS_POINT_DISCONNECTED_MANUALLY = 56;
	
	int EVENT_TYPE_WLAN_ACCESS_POINT_LOST = 57;
	
	int EVENT_TYPE_WLAN_MODULE_ON = 58;
	
	int EVENT_TYPE_WLAN_MODULE_OFF = 59;
	
	int EVENT_TYPE_WLAN_MODULE_RESET = 60;
	
	int EVENT_TYPE_ACC_THRESHOLD_EVENT = 61;
	
	int EVENT_TYPE_BLE_MODULE_RESET = 65;
	
	int EVENT_TYPE_BLE_MODULE_WD_ERROR = 66;
	
	int EVENT_TYPE_BLE_DATA = 67;
	
	/**
	 * Unlike the type codes this is a boxed Integer, not an event type; compare it with equals
	 * rather than ==.
	 */
	Integer SYSTEM_INFO_EVENT_CAUSE_ACC_DISPLACEMENT = new Integer(0x00000010);
	
	public int getEventType();

	/**
	 * May be null, because SimpleEvent leaves it unset when built with the type-only constructor.
	 */
	public IntObjectMap getParameters();
	
	public void setDataObject(Object dataObject);
	
	public Object getDataObject();
}
