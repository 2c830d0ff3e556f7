package fi.elvelix.a11.system.cop;

import fi.elvelix.a1.system.cop.ICopV1Command;

public interface ICopV2Command extends ICopV1Command
{
	/**
	 * Command ids place the manager in the high byte and the subcommand in the low byte, as
	 * CopV2Command.getCommand and getSubCommand split them.
	 */
	int COMMAND_ID_CAPABILITIES_INQUIRY = 0x0102;
	int COMMAND_ID_WATCHDOG_KICK = 0x0103;
	// Serial manager
	int COMMAND_ID_SERIAL_PORT_INIT = 0x0201;
	int COMMAND_ID_SERIAL_PORT_WRITE = 0x0202;
	int COMMAND_ID_SERIAL_PORT_READ = 0x0203;
	// CAN manager
	int COMMAND_CAN_BUS_INITIALIZE = 0x0301;
	int COMMAND_CAN_PROTOCOL_INITIALIZE = 0x0302;
	int COMMAND_CAN_PROTOCOL_REGISTRATION = 0x0303;
	int COMMAND_CAN_PROTOCOL_STATUS = 0x0304;
	int COMMAND_CAN_PROTOCOL_DATA_WRITE = 0x0305;
	int COMMAND_CAN_PROTOCOL_DATA_READ = 0x0306;
	int COMMAND_CAN_PROTOCOL_INFO = 0x0307;
	// IO manager
	int COMMAND_ID_IO_CONFIG = 0x0401;
	int COMMAND_ID_OUTPUT_WRITE = 0x0402;
	int COMMAND_ID_DIN_READ = 0x0403;
	int COMMAND_ID_AD_CONFIG = 0x0404;
	int COMMAND_ID_AD_READ = 0x0405;
	int COMMAND_ID_PCNT_CONFIG = 0x0406;
	int COMMAND_ID_PCNT_READ_ALL = 0x0407;
	int COMMAND_ID_LED_WRITE = 0x0408;
	// Temperature manager
	int COMMAND_ID_TEMPERATURE_CONFIG = 0x0501;
	int COMMAND_ID_TEMPERATURE_READ = 0x0502;
	// BLE manager
	int COMMAND_ID_BLE_CONTROL = 0x0701;
	int COMMAND_ID_BLE_STATUS_READ = 0x0702;

	
	// Additional info bits
	int ADDITIONAL_INFO_THIS_IS_REQ = 0x01;		// This is a request, response data follows
	int ADDITIONAL_INFO_THIS_IS_RESP = 0x02;	// This is the response
	int ADDITIONAL_INFO_THIS_NEEDS_ACK = 0x80;	// This is a request, need ack
	
	/**
	 * Negative so that it cannot clash with a V1 command type. The driver switches to the V2 path
	 * on this value.
	 */
	int COPV2IDENTIFIER = -2;      // Mark V2 command
	
	/**
	 * Type of v2 command ticket
	 */
	public int getType();
	
	/**
	 * 	Additional info attached to commands
	 */
	public int getAdditionalInfo();
	
	/**
	 * Get command id of this command, protocol independent
	 */
	public int getCommand();
	
	/**
	 *	Get sub command id of this command, protocol independent
	 */
	public int getSubCommand();
	
}
