/*
 * Integer codes for CAN setup: protocol selectors, bitrate and timing codes, mailbox status flags,
 * and power-up and CAN-error settings.
 */
package fi.elvelix.a1.system.cop.commands;

public interface ICopCanConfig {
	static final int CAN_PROTOCOL_NONE = 0x00; 	/* CAN not used */
	static final int CAN_PROTOCOL_FMS = 0x01;	/* Standard FMS protocol */
	static final int CAN_PROTOCOL_SQUARELL = 0x02;	/* Squarell protocol */

	static final int CAN_BITRATE_1000kbit = 0x05;
	static final int CAN_BITRATE_500kbit = 0x0B;
	static final int CAN_BITRATE_250kbit = 0x17;
	static final int CAN_BITRATE_125kbit = 0x2F;
	static final int CAN_TIMING_BASIC = 0x00;

	/* different can_status values */
	static final int CAN_MBX6_ACTIVE = 0x40;
	/**
	 * The mailbox flags use separate bits 0x40 and 0x80, so both can be ORed into one status
	 * value; zero means neither is set.
	 */
	static final int CAN_MBX7_ACTIVE = 0x80;
	static final int CAN_MBX_INACTIVE = 0x00;

    static final int SETTINGS_POWERUP_QUIET_MODE = 1;
    static final int SETTINGS_POWERUP_ON_MODE = 0;

    static final int SETTINGS_CAN_ERROR_AUTOMATIC_SHUTDOWN = 2;
    static final int SETTINGS_CAN_ERROR_UNAFFECTED = 0;	
}
