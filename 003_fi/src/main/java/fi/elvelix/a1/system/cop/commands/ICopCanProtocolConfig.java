package fi.elvelix.a1.system.cop.commands;

public interface ICopCanProtocolConfig {
	/* Anytime state get/clear/set can be performed on all CAN protocol attributes by using */
	/* this constant as data item */
	static final int CAN_PROTOCOL_CONFIG_ITEM_ALL = 0;
	/* Possible values for boolean data items */
	static final byte EVENT_ON = 0x01;
	static final byte EVENT_OFF = 0x00;
	/* Used data items  and types */
	static final int CAN_PROTOCOL_CONFIG_ITEM_BRAKING = 0x01; /* BOOLEAN value */
	static final int CAN_PROTOCOL_CONFIG_ITEM_OVERSPEEDING = 0x02; /* BOOLEAN value */
	static final int CAN_PROTOCOL_CONFIG_ITEM_ENGINE_SPEED_EXTREME_VALUES = 0x03; /* BOOLEAN value */
	static final int CAN_PROTOCOL_CONFIG_ITEM_ENGINE_TEMPERATURE_EXTREME_VALUES = 0x04; /* BOOLEAN value */
	static final int CAN_PROTOCOL_CONFIG_ITEM_VEHICLE_SPEED_EXTREME_VALUES = 0x05; /* BOOLEAN value */

	static final int CAN_PROTOCOL_CONFIG_ITEM_OVERSPEEDING_EVENT_COUNT = 0x06; /* integer value */
	static final int CAN_PROTOCOL_CONFIG_ITEM_HARSH_BRAKING_EVENT_COUNT = 0x07; /* integer value */
}
