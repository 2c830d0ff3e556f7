package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopCanProtocolRead extends CopV1Command
{
    /** Read all configured information from CAN vehicle and driver protocol monitor */
    public final static int CAN_PROTOCOL_READ_ITEM_ALL = 0;
    /** Read engine information */
    public final static int CAN_PROTOCOL_READ_ITEM_BASIC_ENGINE_INFORMATION = 1;
    /** Read engine information */
    public final static int CAN_PROTOCOL_READ_ITEM_ADDITIONAL_ENGINE_INFORMATION = 2;
    /** Read engine control information */
    public final static int CAN_PROTOCOL_READ_ITEM_CONTROL_INFORMATION = 3;
    /** Read fuel information */
    public final static int CAN_PROTOCOL_READ_ITEM_FUEL_INFORMATION = 4;
    /** Read vehicle speed and distance information */
    public final static int CAN_PROTOCOL_READ_ITEM_SPEED_AND_DISTANCE_INFORMATION = 5;
    /** Read tachograph information */
    public final static int CAN_PROTOCOL_READ_ITEM_TACHO_INFORMATION = 6;
    /** Read axle weight information */
    public final static int CAN_PROTOCOL_READ_ITEM_AXLE_WEIGHT_INFORMATION = 7;
    /** Read event information */
    public final static int CAN_PROTOCOL_READ_ITEM_EVENT_INFORMATION = 8;
    /** Read system information */
    public final static int CAN_PROTOCOL_READ_ITEM_SYSTEM_INFORMATION = 9;
    /** Read engine speed extreme values */
    public final static int CAN_PROTOCOL_READ_ITEM_ENGINE_SPEED_EXTREME_VALUES = 10;
    /** Read engine temperature extreme values */
    public final static int CAN_PROTOCOL_READ_ITEM_ENGINE_TEMPERATURE_EXTREME_VALUES = 11;
    /** Read vehicle speed extreme values */
    public final static int CAN_PROTOCOL_READ_ITEM_VEHICLE_SPEED_EXTREME_VALUES = 12;
    /** Read over speeding event count */
    public final static int CAN_PROTOCOL_READ_ITEM_OVERSPEEDING_EVENT_COUNT = 13;
    /** Read harsh breaking event count */
    public final static int CAN_PROTOCOL_READ_ITEM_HARSH_BRAKING_EVENT_COUNT = 14;
    /** Read vehicle full resolution values */
    public final static int CAN_PROTOCOL_READ_ITEM_FULL_RESOLUTION_VALUES = 15;
    /** Read J1939 FMS2 protocol values */
    public final static int CAN_PROTOCOL_READ_ITEM_FMS2_VALUES = 16;
    /** Read drivers identification values */
    public final static int CAN_PROTOCOL_READ_ITEM_DRIVERS_IDENTIFICATION = 17;
    /** Read J1939 FMS3 protocol values for truck */
    public final static int CAN_PROTOCOL_READ_ITEM_FMS3_COMMON_AND_TRUCK = 18;
    /** Read J1939 FMS3 protocol values for bus */
    public final static int CAN_PROTOCOL_READ_ITEM_FMS3_BUS = 19;


    /* DATA LENGTHS */
    // for v1 cmd type 0
    public static final int COP_DATA_SIZE = CopCanProtocolRead.SIZE_READ_ALL_V11;
    // for v1 cmd type 1
    private static final int SIZE_READ_ENGINE = 7;
    // for v1 cmd type 2
    private static final int SIZE_READ_ENGINE_ADDITIONAL = 11;
    // for v1 cmd type 3
    private static final int SIZE_READ_CONTROL_INFORMATION = 10;
    // for v1 cmd type 4
    private static final int SIZE_READ_FUEL_INFORMATION = 8;
    // for v1 cmd type 5
    private static final int SIZE_READ_SPEED = 9;
    // for v1 cmd type 6
    private static final int SIZE_READ_TACHO_INFORMATION = 16;
    // for v1 cmd type 7
    private static final int SIZE_READ_AXLE_WEIGHT = 34;
    // for v1 cmd type 8
    private static final int SIZE_READ_EVENT_INFORMATION = 6;
    // for v1 cmd type 9
    private static final int SIZE_READ_SYSTEM_INFORMATION = 18;
    // for v1 cmd type 10
    private static final int SIZE_READ_ENGINE_SPEED_EXTREME_VALUES = 7;
    // for v1 cmd type 11
    private static final int SIZE_READ_ENGINE_TEMPERATURE_EXTREME_VALUES = 7;
    // for v1 cmd type 12
    private static final int SIZE_READ_VEHICLE_SPEED_EXTREME_VALUES = 5;
    // for v1 cmd type 13
    private static final int SIZE_READ_OVERSPEEDING_EVENT_COUNT = 4;
    // for v1 cmd type 14
    private static final int SIZE_READ_HARSH_BRAKING_EVENT_COUNT = 4;
    // for v1 cmd type 15
    private static final int SIZE_READ_FULL_RESOLUTION_VALUES = 16;
    // for v1 cmd type 16
    private static final int SIZE_READ_FMS2_VALUES = 14;
    // for v1 cmd type 17
    private static final int SIZE_READ_DRIVERS_IDENTIFICATION = 38;
    // for v1 cmd type 18
    private static final int SIZE_READ_FMS3_COMMON_AND_TRUCK = 44;
    // for v1 cmd type 19
    private static final int SIZE_READ_ITEM_FMS3_BUS = 24;
    
    // V1 total lengths for reading all items
    private static final int  SIZE_READ_ALL_V10                          = 95;
    /**
     * The read-all size used by selectCmdV1 and COP_DATA_SIZE; the shorter total is kept but not
     * used here.
     */
    private static final int  SIZE_READ_ALL_V11                          = 229;


    /**
     * Read item type is selected with protocolItem.
     * @param protocolItem Item index to read.
     */
    public CopCanProtocolRead( final int protocolItem )
    {
        // Size is chosen first so the response length for the item is known; an unknown item
        // throws before any buffer is set.
        setBuffer( new byte[selectCmdV1( protocolItem )] );

        setType( COP_CAN_PROTOCOL_READ );
        // Byte 1 carries the item, only the low 8 bits are sent.
        m_buffer[1] = ( byte )( protocolItem & 0xFF );
    }

    /**
     * Set buffer directly.
     * @param buffer buffer.
     */
    public CopCanProtocolRead( final byte[] buffer )
    {
        // Wraps an existing buffer as is, with no type or item written.
        setBuffer( buffer );
    }

    /**
     * Maps each item constant to its expected buffer length; the switch must grow together with
     * the item constants.
     */
    private int selectCmdV1( final int protocolItem )
    {
        switch( protocolItem )
        {
            case CAN_PROTOCOL_READ_ITEM_ALL:
                return SIZE_READ_ALL_V11;

            case CAN_PROTOCOL_READ_ITEM_BASIC_ENGINE_INFORMATION:
                return SIZE_READ_ENGINE;

            case CAN_PROTOCOL_READ_ITEM_ADDITIONAL_ENGINE_INFORMATION:
                return SIZE_READ_ENGINE_ADDITIONAL;

            case CAN_PROTOCOL_READ_ITEM_CONTROL_INFORMATION:
                return SIZE_READ_CONTROL_INFORMATION;

            case CAN_PROTOCOL_READ_ITEM_FUEL_INFORMATION:
                return SIZE_READ_FUEL_INFORMATION;

            case CAN_PROTOCOL_READ_ITEM_SPEED_AND_DISTANCE_INFORMATION:
                return SIZE_READ_SPEED;

            case CAN_PROTOCOL_READ_ITEM_TACHO_INFORMATION:
                return SIZE_READ_TACHO_INFORMATION;

            case CAN_PROTOCOL_READ_ITEM_AXLE_WEIGHT_INFORMATION:
                return SIZE_READ_AXLE_WEIGHT;

            case CAN_PROTOCOL_READ_ITEM_EVENT_INFORMATION:
                return SIZE_READ_EVENT_INFORMATION;

            case CAN_PROTOCOL_READ_ITEM_SYSTEM_INFORMATION:
                return SIZE_READ_SYSTEM_INFORMATION;

            case CAN_PROTOCOL_READ_ITEM_ENGINE_SPEED_EXTREME_VALUES:
                return SIZE_READ_ENGINE_SPEED_EXTREME_VALUES;

            case CAN_PROTOCOL_READ_ITEM_ENGINE_TEMPERATURE_EXTREME_VALUES:
                return SIZE_READ_ENGINE_TEMPERATURE_EXTREME_VALUES;

            case CAN_PROTOCOL_READ_ITEM_VEHICLE_SPEED_EXTREME_VALUES:
                return SIZE_READ_VEHICLE_SPEED_EXTREME_VALUES;

            case CAN_PROTOCOL_READ_ITEM_OVERSPEEDING_EVENT_COUNT:
                return SIZE_READ_OVERSPEEDING_EVENT_COUNT;

            case CAN_PROTOCOL_READ_ITEM_HARSH_BRAKING_EVENT_COUNT:
                return SIZE_READ_HARSH_BRAKING_EVENT_COUNT;

            case CAN_PROTOCOL_READ_ITEM_FULL_RESOLUTION_VALUES:
                return SIZE_READ_FULL_RESOLUTION_VALUES;

            case CAN_PROTOCOL_READ_ITEM_FMS2_VALUES:
                return SIZE_READ_FMS2_VALUES;

            case CAN_PROTOCOL_READ_ITEM_DRIVERS_IDENTIFICATION:
                return SIZE_READ_DRIVERS_IDENTIFICATION;

            case CAN_PROTOCOL_READ_ITEM_FMS3_COMMON_AND_TRUCK:
                return SIZE_READ_FMS3_COMMON_AND_TRUCK;

            case CAN_PROTOCOL_READ_ITEM_FMS3_BUS:
                return SIZE_READ_ITEM_FMS3_BUS;

            default:
                throw new IllegalArgumentException( "Invalid item" );
        }
    }

    public void parseResponse( final byte[] buffer )
    {
        // The item is read from the request before the buffer is replaced, so it can be restored
        // in the response.
        final int item = m_buffer[1] & 0xFF;
        m_buffer = buffer;
        setType( COP_CAN_PROTOCOL_READ );
        // Restores the requested item, so getItem reports what was asked for rather than what byte
        // 1 of the reply held.
        m_buffer[1] = ( byte )( item & 0xFF );
    }

    public int getItem()
    {
        return m_buffer[1] & 0xFF;
    }

    public byte[] getData()
    {
        // Payload starts at byte 3; a buffer shorter than 3 bytes makes the array size negative
        // and throws.
        byte[] data = new byte[m_buffer.length - 3];
        System.arraycopy( m_buffer, 3, data, 0, data.length );
        return data;
    }
}
