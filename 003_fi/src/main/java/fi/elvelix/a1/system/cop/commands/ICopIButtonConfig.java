package fi.elvelix.a1.system.cop.commands;

public interface ICopIButtonConfig {
	/* IButton and 1Wire */
	static final int IBUTTON_MODE = 0x03;
	static final int IBUTTON_MODE_INACTIVE = 0x00;
	static final int IBUTTON_MODE_BASIC_LED = 0x01;
	static final int IBUTTON_MODE_BASIC_NO_LED = 0x02;
	static final int IBUTTON_MODE_AUTOMATIC_LOGIN = 0x03;

	static final int IBUTTON_SIGNALLING = 0x0C;
	static final int IBUTTON_SIGNALLING_DISABLED = 0x00; /* iButton insertion/removal events are ignored */
	static final int IBUTTON_SIGNALLING_INSERT_ONLY = 0x04; /* iButton insertion is reported, removal is ignored */
	static final int IBUTTON_SIGNALLING_BOTH = 0x08; /* both iButton insert and removal events are reported */
	/**
	 * This value is reserved and should not be sent.
	 */
	static final int IBUTTON_SIGNALLING_RESERVED= 0x0C; /* reserved for future use */
	static final int ONEWIRE_LEDCFG = 0x10;
	static final int ONEWIRE_LEDCFG_HIGH_2SEC = 0x00; /* 2 sec high, then low at reset */
	static final int ONEWIRE_LEDCFG_HIGH_UNTIL_RESET = 0x10; /* always high, until IBUTTON_RESET */
	static final int IBUTTON_RESET = 0x20;
	static final int IBUTTON_RESET_ON = 0x20; /* reset LED and clear login status */
	static final int IBUTTON_RESET_OFF = 0x00;
	static final int IBUTTON_PWDN = 0x40;
	static final int IBUTTON_PWDN_ON = 0x40; /* power down LED and clear login status */
	static final int IBUTTON_PWDN_OFF = 0x00;
	/**
	 * ONEWIRE fields use the same bit positions as the IBUTTON fields above.
	 */
	static final int ONEWIRE_MODE = 0x03;
	static final int ONEWIRE_MODE_INACTIVE = 0x00;
	static final int ONEWIRE_MODE_BASIC_LED = 0x01;
	static final int ONEWIRE_MODE_BASIC_NO_LED = 0x02;
	static final int ONEWIRE_MODE_AUTOMATIC_LOGIN = 0x03;
	static final int ONEWIRE_SIGNALLING = 0x0C; /* Similar to iButton signalling */
	static final int ONEWIRE_SIGNALLING_DISABLED = 0x00;
	static final int ONEWIRE_SIGNALLING_INSERT_ONLY = 0x04;
	static final int ONEWIRE_SIGNALLING_BOTH = 0x08;
	static final int ONEWIRE_SIGNALLING_RESERVED= 0x0C;
	static final int ONEWIRE_RESET = 0x20; /* Clears ibutton login */
	static final int ONEWIRE_RESET_ON = 0x20;
	static final int ONEWIRE_RESET_OFF = 0x00;
	static final int ONEWIRE_PWDN_OFF = 0x00;

}
