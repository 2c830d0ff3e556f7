/*
 * Bit masks and accessors for the device's general status. The event word gives each flag its own
 * bit: low bits for peripheral activity, and bits from 0x010000 upward for hardware driver events.
 * Flags from bit 31 up are declared long. The status word also packs two-bit wake-up and reset
 * reason fields, whose possible values are listed as the WAKEUP_REASON and RESET_REASON codes.
 * Extending the position status interface means one implementation also answers position queries.
 */
package fi.elvelix.a1.system.cop.commands;

public interface ICopGeneralStatus extends ICopPosStatus {
	static final int EVENT_IO_ACTIVE = 0x0001;
	static final int EVENT_POS_ACTIVE = 0x0002;
	static final int EVENT_IBUTTON_ACTIVE = 0x0004;
	/**
	 * Same bit as EVENT_IBUTTON_ACTIVE, so a set 0x0004 bit cannot tell 1-Wire activity from
	 * iButton activity.
	 */
	static final int EVENT_1WIRE_ACTIVE = 0x0004;
	static final int EVENT_USART0_ACTIVE = 0x0008;
	static final int EVENT_USART1_ACTIVE = 0x0010;
	static final int EVENT_SYS_ACTIVE = 0x0020;
	static final int EVENT_IGN_ACTIVE = 0x0040;
	static final int EVENT_PWR_ACTIVE = 0x0080;
	static final int EVENT_CAN_ACTIVE = 0x0100;
	static final int EVENT_TACHO_ACTIVE = 0x0200;
	static final int EVENT_CHARGING = 0x0400;
	static final int EVENT_MOTION = 0x0800;
	static final int EVENT_DLKP = 0x1000;
	static final int EVENT_USART2_ACTIVE = 0x2000;
	static final int EVENT_TACHO_RDL = 0x4000;
	
	/* Hardware driver events */
	static final int EVENT_PWD1 = 0x010000;
	static final int EVENT_PWD2 = 0x020000;
	static final int EVENT_PWD3 = 0x040000;
	static final int EVENT_PWD4 = 0x080000;
	static final int EVENT_PWD5 = 0x100000;
	static final int EVENT_PWD6 = 0x200000;
	/**
	 * EVENT_ACC takes bit 22, between PWD6 at bit 21 and PWD7, which resumes at bit 24.
	 */
	static final int EVENT_ACC = 0x400000;
	static final int EVENT_PWD7 = 0x01000000;
	static final int EVENT_PWD8 = 0x02000000;
	static final int EVENT_PWD9 = 0x04000000;
	static final int EVENT_PWD10 = 0x08000000;

	static final int EVENT_USART4_ACTIVE = 0x20000000;
	/**
	 * Bit 31 needs the long suffix: as an int literal, 0x80000000 is negative, and widening it to
	 * long would give 0xFFFFFFFF80000000.
	 */
	static final long EVENT_USART3_ACTIVE = 0x80000000L;
	/* Bluetooth interface event */
	static final long EVENT_BLUETOOTH = 0x4000000000L;
	/**
	 * Bits 38 and 39 exceed the int returned by getEvents and taken by isEventActive, so they
	 * appear only in getAllEvents and are cleared through clearEvent's long mask.
	 */
	static final long EVENT_USART_VIRTUAL = 0x8000000000L;

	static final int STATUS_IBUTTON = 0x00000004;
	static final int STATUS_1WIRE = 0x00000004;
	/* 1wire and ibutton use the same status bit */
	static final int STATUS_USART0 = 0x00000008;
	static final int STATUS_USART1 = 0x00000010;
	static final int STATUS_SYSLOG = 0x00000020;
	static final int STATUS_PWR_MAIN = 0x00000040;
	static final int STATUS_PWR_EXT_BATTERY = 0x00000080;
	/**
	 * Two-bit field at bits 10 and 11; for example, a status of 0x0840 masked with it gives
	 * 0x0800, WAKEUP_REASON_IGN.
	 */
	static final int STATUS_WAKEUP_REASON = 0x00000C00;
	/**
	 * Two-bit field at bits 8 and 9, holding one of the four RESET_REASON values below.
	 */
	static final int STATUS_RESET_REASON = 0x00000300;
	static final int STATUS_ERROR = 0x00001000;
	static final int STATUS_NV_CONFIG_STORED = 0x00002000;
	static final int STATUS_PWR_INT_BATTERY = 0x00004000;
	static final int STATUS_CAN_FMS = 0x00008000;
	static final int STATUS_CHARGING = 0x00010000;
	static final int STATUS_MOTION = 0x00020000;
	static final int STATUS_GPS_ANTENNA = 0x00040000;
	static final int STATUS_USART_2 = 0x00080000;
	static final int STATUS_CAN_FIFO = 0x00100000;
	static final int STATUS_CAN_SEND = 0x00200000; // ALL CAN message sending complex state
	static final int STATUS_CAN_VIN = 0x00400000;
	static final int STATUS_CAN_DID = 0x00800000;
	static final int STATUS_CAN_SQ_DATA_PACKET = 0x01000000;

	static final int STATUS_ACC_DATA_AVAILABLE = 0x10000000;
	static final int STATUS_ACC_DATA_CALIBRATED = 0x20000000;
			
	static final int WAKEUP_REASON_UNKNOWN = 0x00000000;
	static final int WAKEUP_REASON_IO = 0x00000400;
	static final int WAKEUP_REASON_IGN = 0x00000800;
	static final int WAKEUP_REASON_RTC = 0x00000C00;
	/**
	 * These two codes lie outside the STATUS_WAKEUP_REASON mask, at bits 25 and 26.
	 */
	static final int WAKEUP_REASON_ACC = 0x02000000;
	static final int WAKEUP_REASON_RESET = 0x04000000;
		
	static final int RESET_REASON_POWERUP = 0x00000000;
	static final int RESET_REASON_COP_INTERNAL = 0x00000100;
	static final int RESET_REASON_USER = 0x00000200;
	static final int RESET_REASON_POWERCUT = 0x00000300;

	public abstract void setEvents(int events);
	public abstract int getEvents();
	public abstract long getAllEvents();
	public abstract boolean isEventActive(int event);

	/**
	 * Clears the event
	 * @param event The bit to clear. The cleared bits are NOT re-verified by execution,
	 * but the update is done for the local representation of the events. This means that
	 * the idea of this is to acknowledge events with specific bit masks. 
	 */
	public abstract boolean clearEvent(long event);
	public abstract boolean isDinHigh(int input);
	/**
	 * Takes an int mask, while getStatus returns the status as a long.
	 */
	public abstract boolean isStatusSet(int value);
	public abstract int getIoStatus();
	public abstract long getStatus();
	public abstract int getWakeUpReason();
	public abstract int getResetReason();
	public abstract boolean hasActiveEvents();
	public abstract boolean isPositionEnabled();

}
