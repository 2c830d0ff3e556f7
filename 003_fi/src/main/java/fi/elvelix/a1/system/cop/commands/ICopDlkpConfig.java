package fi.elvelix.a1.system.cop.commands;

public interface ICopDlkpConfig {
	/* DLKP device type */
	static final int DLKP_DEVICE_TYPE = 0x0F;
	static final int DLKP_DEVICE_TYPE_NONE = 0x00; /* Device not used, commands rejected */
	static final int DLKP_DEVICE_TYPE_ONE_BUTTON = 0x01; /* single button */
	static final int DLKP_DEVICE_TYPE_MULTIPLE_BUTTONS = 0x02; /* multiple buttons request message contains button state */
	static final int DLKP_DEVICE_TYPE_IOBOX = 0x03; /* IOBox board */
	static final int DLKP_DEVICE_TYPE_MULTIPLE_BUTTONS_LED_SEPARATED = 0x04; /* multiple buttons , LED info separated to a separate data store */

	/* DLKP mode */
	static final int DLKP_MODE = 0xF0;
	static final int DLKP_MODE_POWERDOWN_PRESERVE_STATE = 0x00;
	static final int DLKP_MODE_POWERDOWN_RESET_STATE = 0x10;
	/**
	 * Every _INPUT or _DISABLED value is zero, so it can be ORed in freely but never detected with
	 * a mask test.
	 */
	static final int DLKP_MODE_NULSTATE_DISALLOWED = 0x00;
	static final int DLKP_MODE_NULSTATE_ALLOWED = 0x20;
	static final int DLKP_MODE_LED_OUTPUT_ENABLED = 0x40;
	static final int DLKP_MODE_LED_OUTPUT_DISABLED = 0x00;

	/* IO1...8 in/out */
	static final int DLKP_IO1_INPUT = 0x00;
	static final int DLKP_IO1_OUTPUT = 0x01;
	static final int DLKP_IO2_INPUT = 0x00;
	static final int DLKP_IO2_OUTPUT = 0x02;
	static final int DLKP_IO3_INPUT = 0x00;
	static final int DLKP_IO3_OUTPUT = 0x04;
	static final int DLKP_IO4_INPUT = 0x00;
	static final int DLKP_IO4_OUTPUT = 0x08;
	static final int DLKP_IO5_INPUT = 0x00;
	static final int DLKP_IO5_OUTPUT = 0x10;
	static final int DLKP_IO6_INPUT = 0x00;
	static final int DLKP_IO6_OUTPUT = 0x20;
	static final int DLKP_IO7_INPUT = 0x00;
	static final int DLKP_IO7_OUTPUT = 0x40;
	static final int DLKP_IO8_INPUT = 0x00;
	static final int DLKP_IO8_OUTPUT = 0x80;
}
