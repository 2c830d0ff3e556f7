/*
 * Requests the latest data for one movement monitor feature. The request holds the type, the
 * feature in byte 1 and an optional trigger flag in byte 2. Its length is three header bytes plus
 * the feature's data length. parseResponse stores the response, and getData copies that many bytes
 * after the header.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopMovementMonitorDataRead extends CopV1Command
{
    public static final int FEATURE_HARSH_BRAKING_MONITORING = 1;
    public static final int FEATURE_RAPID_ACCELERATION_MONITORING = 2;
    public static final int FEATURE_OVERSPEED_MONITORING = 3;
    public static final int FEATURE_DIRECTION_CHANGE_MONITORING = 4;
    public static final int FEATURE_CENTRIFUGAL_FORCE_MONITORING = 5;

    private int feature;

    public CopMovementMonitorDataRead(int feature)
    {
        // Feature 0 passes this check, but dataLength throws for it, so the constructor still
        // rejects it.
        if(feature < 0 || feature > 8)
        {
            throw new IllegalArgumentException("CopMovementMonitorDataRead: Unsupported feature: " + feature);
        }

        this.feature = feature;
        setBuffer(new byte[3 + dataLength()]);
        setType(COP_MOVEMENT_MONITOR_DATA_READ);
        m_buffer[1] = (byte) (feature & 0xFF);
    }

    public CopMovementMonitorDataRead(int feature, boolean triggerNewData)
    {
        this(feature);
        if(triggerNewData)
        {
            // Byte 2 becomes 1 when triggerNewData is true and otherwise stays 0.
            m_buffer[2] = 1;
        }
    }

    private int dataLength()
    {
        // Each feature maps to a fixed data length. Feature 3 needs 8 bytes, so its request is 11
        // bytes long.
        switch(feature)
        {
            case FEATURE_HARSH_BRAKING_MONITORING:
                return 5;
            case FEATURE_RAPID_ACCELERATION_MONITORING:
                return 3;
            case FEATURE_OVERSPEED_MONITORING:
                return 8;
            case FEATURE_DIRECTION_CHANGE_MONITORING:
                return 2;
            case FEATURE_CENTRIFUGAL_FORCE_MONITORING:
                return 6;
            case 6:
                return 5;
            case 7:
                return 3;
            case 8:
                return 6;
            default:
                throw new IllegalArgumentException("Unknown feature: " + feature);
        }
    }

    /**
     * Returns the feature data that follows the three header bytes.
     */
    public byte[] getData()
    {
        // The length comes from the feature, not from the response. A response shorter than three
        // plus that length makes arraycopy throw an IndexOutOfBoundsException.
        byte[] data = new byte[dataLength()];
        System.arraycopy(m_buffer, 3, data, 0, data.length);
        return data;
    }

    public void parseResponse(byte[] buffer)
    {
        m_buffer = buffer;
    }
}
