/*
 * Extends ICopCommand with a replaceable buffer and holds the framing limits and the command codes
 * that go in byte 0 of a request, as IButtonEventHandlerImpl.handleCopOperation does. Codes are
 * grouped by high nibble per subsystem, from 0x0_ general status up to 0xF0 system command. Each
 * ..._CONFIG_WRITE code is lower than its ..._CONFIG_READ, e.g. COP_IO_CONFIG_WRITE 0x28 and
 * COP_IO_CONFIG_READ 0x29.
 */
package fi.elvelix.a1.system.cop;

public interface ICopV1Command extends ICopCommand {
 
    /**
     * Framing sizes kept beside the message limits; header plus footer total 7 bytes.
     */
    public final static int SPI_HEADER_LENGTH = 6;
    public final static int SPI_FOOTER_LENGTH = 1;
    /**
     * The minimum of 2 matches the two-byte 1-wire configuration write (code plus value) built in
     * IButtonEventHandlerImpl; the read request sent there is three bytes.
     */
    public final static int MAX_MESSAGE_LENGTH = 1024;
    public final static int MIN_MESSAGE_LENGTH = 2;
    
    /**
     * Status codes; 0x02 and 0x03 are not assigned here.
     */
    public final static int COP_GENERAL_STATUS         = 0x01;
    public final static int COP_TAGGED_GENERAL_STATUS  = 0x04;
    public final static int COP_SYSERROR_READ       = 0x05;

    /**
     * USART codes come in blocks of three, with channel n at the block base plus n: e.g.
     * COP_USART2_READ = 0x19 + 2 = 0x1B and COP_USART1_WRITE = 0x1C + 1 = 0x1D.
     */
    public final static int COP_USART0_CONFIG_WRITE = 0x10;
    public final static int COP_USART1_CONFIG_WRITE = 0x11;
    public final static int COP_USART2_CONFIG_WRITE = 0x12;
    public final static int COP_USART0_CONFIG_READ  = 0x13;
    public final static int COP_USART1_CONFIG_READ  = 0x14;
    public final static int COP_USART2_CONFIG_READ  = 0x15;
    public final static int COP_USART0_READ_INIT    = 0x16;
    public final static int COP_USART1_READ_INIT    = 0x17;
    public final static int COP_USART2_READ_INIT    = 0x18;
    public final static int COP_USART0_READ         = 0x19;
    public final static int COP_USART1_READ         = 0x1A;
    public final static int COP_USART2_READ         = 0x1B;
    public final static int COP_USART0_WRITE        = 0x1C;
    public final static int COP_USART1_WRITE        = 0x1D;
    public final static int COP_USART2_WRITE        = 0x1E;
    
    public final static int COP_COMLINE_CONFIG_WRITE = 0x20;
    public final static int COP_COMLINE_CONFIG_READ  = 0x21;
    
    public final static int COP_MOTION_SENSOR_CONFIG_WRITE = 0x24;
    public final static int COP_MOTION_SENSOR_CONFIG_READ = 0x25;
    
    public final static int COP_IO_CONFIG_WRITE = 0x28;
    public final static int COP_IO_CONFIG_READ  = 0x29;
    public final static int COP_IO_WRITE        = 0x2A;
    public final static int COP_IO_READ         = 0x2B;
    public final static int COP_AD_READ         = 0x2D;
    public final static int COP_AD_READ_ALL     = 0x2C;
    public final static int COP_PCNT_READ       = 0x2E;
    
    public final static int COP_POS_CONFIG_WRITE      = 0x30;
    public final static int COP_POS_CONFIG_READ       = 0x31;
    public final static int COP_TRIP_DISTANCE_READ    = 0x32;
    public final static int COP_POS_STATUS_READ       = 0x34;
    public final static int COP_MOVEMENT_MONITOR_CONFIG_WRITE = 0x35;
    public final static int COP_MOVEMENT_MONITOR_CONFIG_READ  = 0x36;
    public final static int COP_MOVEMENT_MONITOR_EVENT_READ   = 0x37;
    public final static int COP_MOVEMENT_MONITOR_DATA_READ    = 0x38;
    public final static int COP_POS_STATUS_HISTORY_READ = 0x3A;
    public final static int COP_POS_PROPRIETARY_WRITE   = 0x3B;
    public final static int COP_POS_PROPRIETARY_READ_INIT = 0x3D;
    public final static int COP_POS_PROPRIETARY_READ    = 0x3E;
    public final static int COP_POS_ASSIST_CONFIG_READ  = 0x3C;
    public final static int COP_POS_MODULE_VERSION_READ = 0x3F;
    
    /**
     * Aliases: the IBUTTON and 1WIRE names share 0x40, 0x41 and 0x42, so either name sends the
     * same code; the handler uses the 1WIRE names.
     */
    public final static int COP_IBUTTON_CONFIG_WRITE = 0x40;
    public final static int COP_1WIRE_CONFIG_WRITE   = 0x40;
    public final static int COP_IBUTTON_CONFIG_READ  = 0x41;
    public final static int COP_1WIRE_CONFIG_READ    = 0x41;
    public final static int COP_IBUTTON_READ         = 0x42;
    public final static int COP_1WIRE_READ           = 0x42;
    public final static int COP_POS_STATS_READ       = 0x43;
    
    public final static int COP_DLKP_CONFIG_WRITE  = 0x45;
    public final static int COP_DLKP_CONFIG_READ   = 0x46;
    public final static int COP_DLKP_DATA_READ     = 0x47;
    public final static int COP_DLKP_STATE_SET     = 0x48;
    
    public final static int COP_IOBOX_COMMAND             = 0x4A;
    
    public final static int COP_CAN_CONFIG_WRITE          = 0x50;
    public final static int COP_CAN_CONFIG_READ           = 0x51;
    public final static int COP_CAN_MBX_CONFIG_WRITE      = 0x52;
    public final static int COP_CAN_MBX_CONFIG_READ       = 0x53;
    public final static int COP_CAN_RECEIVE               = 0x54;
    public final static int COP_CAN_MBX_READ              = 0x55;
    public final static int COP_CAN_PROTOCOL_READ         = 0x56;
    public final static int COP_CAN_PROTOCOL_CONFIG_WRITE = 0x57;
    public final static int COP_CAN_PROTOCOL_CONFIG_READ  = 0x58;
    public final static int COP_CAN_GENERIC_PROTOCOL      = 0x59;
    public final static int COP_CAN_FIFO_READ             = 0x5A;
    
    /**
     * Declared as byte; every value in this block is below 0x80, so each fits a byte unchanged.
     */
    public final static byte COP_CAN_DATA_READ            = 0x5B;
    public final static byte COP_CAN_SEND                 = 0x5C;
    public final static byte COP_CAN_DATA_PACKET_SEND     = 0x5D;
    public final static byte COP_CAN_STATUS_READ          = 0x5E;
    
    public final static int COP_TACHO_CONFIG_WRITE            = 0x60;
    public final static int COP_TACHO_CONFIG_READ             = 0x61;
    public final static int COP_TACHO_DATA_READ               = 0x62;
    public final static int COP_TACHO_EVENT_READ              = 0x63;
    /**
     * Also declared as byte; 0x65 to 0x69 fit a byte unchanged.
     */
    public final static byte COP_TACHO_RDL_CONFIG_WRITE        = 0x65;
    public final static byte COP_TACHO_RDL_CONFIG_READ         = 0x66;
    public final static byte COP_TACHO_RDL_WRITE               = 0x67;
    public final static byte COP_TACHO_RDL_STATUS_READ         = 0x68;
    public final static byte COP_TACHO_RDL_READ         = 0x69;
    
    /**
     * Codes from 0x80 up exceed the byte range, so placing one in a byte[] request needs a (byte)
     * cast and gives a negative value, e.g. (byte) COP_OPMODE_CONFIG is -128 and (byte)
     * COP_SYSTEM_COMMAND is -16. int codes below 0x80, such as COP_1WIRE_CONFIG_READ in the
     * handler, need no cast because constant values in range narrow implicitly.
     */
    public final static int COP_OPMODE_CONFIG      = 0x80;
    public final static int COP_OPMODE_CONFIG_READ = 0x81;
    public final static int COP_INFO_READ_INIT     = 0x82;
    public final static int COP_INFO_READ          = 0x83;
    public final static int COP_SYSLOG_READ_INIT   = 0x84;
    public final static int COP_SYSLOG_READ        = 0x85;
    public final static int COP_RTC_SET            = 0x86;
    public final static int COP_RTC_GET            = 0x87;
    public final static int COP_SWKEY_VERIFY       = 0x88;
    public final static int COP_CONFIGURATION_COMMAND = 0x89;

    public final static int COP_PWD_CONFIG_WRITE   = 0x90;
    public final static int COP_PWD_CONFIG_READ    = 0x91;
    public final static int COP_PWD_DATA_READ      = 0x92;
    
    public final static int COP_ACC_CONFIG_WRITE      = 0xA0;
    public final static int COP_ACC_CONFIG_READ       = 0xA1;
    public final static int COP_ACC_SENSOR_DATA       = 0xA2;
    
    public final static int COP_TEMPERATURE_SENSOR_CONFIG_WRITE  = 0xB0; 
    public final static int COP_TEMPERATURE_SENSOR_CONFIG_READ   = 0xB1; 
    public final static int COP_TEMPERATURE_READ                 = 0xB2; 
    
    public static final int COP_SYSTEM_COMMAND                 = 0xF0; 
    
    /**
     * Replaces the whole request buffer. The handler reuses one command by reading byte 2 from its
     * buffer after the read is sent, then installing a new write request before sending again.
     */
    public void setBuffer(byte[] buffer);

}
