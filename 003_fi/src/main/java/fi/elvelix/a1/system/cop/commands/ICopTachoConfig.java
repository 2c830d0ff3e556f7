package fi.elvelix.a1.system.cop.commands;

public interface ICopTachoConfig {
	/* possible types of connected devices */
    static final byte TACHO_DEVICE_NONE = 0x00; /* Device not used, commands rejected */
    static final byte TACHO_DEVICE_SIEMENS_VDO_DTCO = 0x01; /* Siemens VDO DTCO */
    static final byte TACHO_DEVICE_STONERIDGE_SE5000 = 0x02; /* Stoneridge SE5000 */
    static final byte TACHO_DEVICE_STONERIDGE_2400 = 0x03; /* Stoneridge 2400 */
    static final byte TACHO_DEVICE_CAN_FMS = 0x04; /* CAN FMS based tacho */
    static final byte TACHO_DEVICE_ACTIA_L2000 = 0x05; /* Actia L2000 */
	/* Communication interfaces */
    static final byte TACHO_INTERFACE_DEFAULT = 0x00;
    static final byte TACHO_INTERFACE_USART0 = 0x01;
    static final byte TACHO_INTERFACE_USART1 = 0x02;
	/* specific events */
    static final int TACHO_EVENT_DRIVER1_CARD_INSERT_CHANGE = 0x0001;
    static final int TACHO_EVENT_DRIVER2_CARD_INSERT_CHANGE = 0x0002;
    static final int TACHO_EVENT_DRIVER1_WORK_STATE_CHANGE = 0x0004;
    static final int TACHO_EVENT_DRIVER2_WORK_STATE_CHANGE = 0x0008;
    static final int TACHO_EVENT_DRIVER1_TIME_STATE_CHANGE = 0x0010;
    static final int TACHO_EVENT_DRIVER2_TIME_STATE_CHANGE = 0x0020;
    static final int TACHO_EVENT_OVERSPEEDING_CHANGE = 0x0040;
    static final int TACHO_EVENT_IGNITION_CHANGE = 0x0080;
    static final int TACHO_EVENT_VEHICLE_MOTION_CHANGE = 0x0100;
}
