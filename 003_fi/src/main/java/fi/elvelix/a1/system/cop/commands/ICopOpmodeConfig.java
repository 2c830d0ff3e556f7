package fi.elvelix.a1.system.cop.commands;

public interface ICopOpmodeConfig {
	/* Main operation modes */
	static final int OPMODE_COP_POWERMODE = 0x07;
	static final int OPMODE_COP_POWERMODE_FULL_WITH_MONITORING = 0x00; /* Go to full power mode, ON, the default mode */
	static final int OPMODE_COP_POWERMODE_FULL_NO_MONITORING = 0x01; /* Go to full power mode, but don't start monitoring ('Factory Mode'-mode) */
	static final int OPMODE_COP_POWERMODE_SLEEP = 0x02; /* low-power sleep mode */
	static final int OPMODE_COP_POWERMODE_POWERDOWN = 0x03; /* Software based power down */
	/* usual operation modes */
	static final int OPMODE_MASTER_CLOSE = 0x08;
	static final int OPMODE_MASTER_CLOSE_DISABLED = 0x00;
	static final int OPMODE_MASTER_CLOSE_ENABLED = 0x08;
	static final int OPMODE_PERIPHERALS_POS = 0x01;
	static final int OPMODE_PERIPHERALS_POS_DISABLED = 0x00;
	static final int OPMODE_PERIPHERALS_POS_ENABLED = 0x01;
	static final int OPMODE_PERIPHERALS_IO = 0x02;
	static final int OPMODE_PERIPHERALS_IO_DISABLED = 0x00;
	static final int OPMODE_PERIPHERALS_IO_ENABLED = 0x02;
	static final int OPMODE_PERIPHERALS_USART1 = 0x04;
	static final int OPMODE_PERIPHERALS_USART1_DISABLED = 0x00;
	static final int OPMODE_PERIPHERALS_USART1_ENABLED = 0x04;
	static final int OPMODE_PERIPHERALS_USART2 = 0x08;
	static final int OPMODE_PERIPHERALS_USART2_DISABLED = 0x00;
	static final int OPMODE_PERIPHERALS_USART2_ENABLED = 0x08;
	static final int OPMODE_PERIPHERALS_1WIRE = 0x10;
	static final int OPMODE_PERIPHERALS_1WIRE_DISABLED = 0x00;
	static final int OPMODE_PERIPHERALS_1WIRE_ENABLED = 0x10;
	static final int OPMODE_PERIPHERALS_IGN = 0x20;
	static final int OPMODE_PERIPHERALS_IGN_DISABLED = 0x00;
	static final int OPMODE_PERIPHERALS_IGN_ENABLED = 0x20;
	/* syslog control (how to record syslogs) */
	static final int OPMODE_SYSLOG_ONLY_ERRORS = 0x00;
	static final int OPMODE_SYSLOG_POWERING = 0x10;
	static final int OPMODE_SYSLOG_DISABLED = 0x30;
	/* motion sensor control */
	static final int OPMODE_PERIPHERALS_MOTION_SENSOR = 0x40;
	static final int OPMODE_PERIPHERALS_MOTION_SENSOR_DISABLED = 0x00;
	static final int OPMODE_PERIPHERALS_MOTION_SENSOR_ENABLED = 0x40;

	static final int OPMODE_DEEP_POWERDOWN = 0x40;
}
