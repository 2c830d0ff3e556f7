package fi.elvelix.a1.system.cop.commands;

public interface ICopIo {
	/* LED modes */
	static final int IO_LED_MODE_UNCHANGED = 0;
	static final int IO_LED_MODE_OFF = 1; /* Return LED to normal operation, LED is disabled, i.e. off */
	static final int IO_LED_MODE_GREEN = 5; /* LED set statically GREEN */
	static final int IO_LED_MODE_RED = 6; /* LED set statically RED */
	static final int IO_LED_MODE_ORANGE = 7;
	static final int IO_LED_MODE_BLINK_OFF_GREEN = 9; /* Blinking off->GREEN */
	static final int IO_LED_MODE_BLINK_OFF_RED = 10;
	static final int IO_LED_MODE_BLINK_OFF_ORANGE = 11;
	static final int IO_LED_MODE_BLINK_GREEN_RED = 14;
	static final int IO_LED_MODE_BLINK_GREEN_ORANGE = 15;
	static final int IO_LED_MODE_BLINK_RED_ORANGE = 12;

	/* Out modes */
	static final int IO_OUT_MODE_UNCHANGED = 0;
	/**
	 * In blink mode the accompanying data value is the period in seconds.
	 */
	static final int IO_OUT_MODE_BLINK = 1; /* Data value contains blinking period in seconds */
	static final int IO_OUT_MODE_INACTIVE = 2;
	static final int IO_OUT_MODE_ACTIVE = 3;

	/* DIN inputs */
	static final int IO_DIN_1 = 0;
	static final int IO_DIN_2 = 1;
	static final int IO_DIN_3 = 2;
	static final int IO_DIN_4 = 3;
	static final int IO_DIN_5 = 4;
	static final int IO_DIN_6 = 5;
	static final int IO_DIN_7 = 6;
	static final int IO_DIN_8 = 7;
	static final int IO_DIN_9 = 8;
	static final int IO_DIN_10 = 9;


	/* OUT connectors */
	static final int IO_OUT_1 = 0;
	/**
	 * Several output names alias the same index, e.g. IO_LED_B and IO_OUT_1 are both 0.
	 */
	static final int IO_LED_B = 0; /* old name of IO_OUT_1 */
	static final int IO_OPTIONAL_DOUT_3 = 2;
	static final int IO_OUT_2 = 1;
	static final int IO_LED_C = 1;
	static final int IO_LED_D = 2; /* optional DOUT */
	static final int IO_LED_A = 3; 
	static final byte IO_IGN = 7;
	/* Generic output connector selector */
	static final int IO_OUT = 3;

	/* Specific reading indexes */
	static final int IOREAD_LED = 15;
}
