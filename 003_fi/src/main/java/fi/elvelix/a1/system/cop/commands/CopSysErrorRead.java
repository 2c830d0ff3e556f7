/*
 * Builds a system-error read request and, after parseResponse keeps the reply array as its buffer,
 * reads an error count and four-byte error records from that reply. getErrorCount and
 * getErrorAtIndex index straight into m_buffer, so they only make sense after parseResponse has
 * run.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopSysErrorRead extends CopV1Command {
    private static final int SUPPORTED_REVISION = 1;
    
    // Invalid command module reason flags.
    public static final int ERROR_REASON_UNSUPPORTED_COMMAND          = 0x0001;
    public static final int ERROR_REASON_UNSUPPORTED_COMMAND_HW_OPTION = 0x0002;
    public static final int ERROR_REASON_INVALID_BAUDRATE             = 0x0003;
    public static final int ERROR_REASON_INVALID_IO_AD                = 0x0004;
    public static final int ERROR_REASON_INVALID_PARAMETER            = 0x0005;
    public static final int ERROR_REASON_TRANSMIT_BUFFER_FULL         = 0x0006;
    public static final int ERROR_REASON_FEATURE_NOT_ACTIVE           = 0x0007;
    public static final int ERROR_REASON_SYSTEM_BUSY                  = 0x0008;

    // Runtime error module reason masks.
    public static final int ERROR_RUNTIME_CAN_BUS    = 0x0080;
    public static final int ERROR_RUNTIME_TASK_STACK = 0x0080;

    public CopSysErrorRead() {
        super(45);
        setType(COP_SYSERROR_READ);
    }

    public void parseResponse(byte[] buffer) {
        // The reply array itself becomes the command buffer, and the type is set again after the
        // swap.
        m_buffer = buffer;
        setType(COP_SYSERROR_READ);
    }

    /**
     * Refuses to read when reply byte 2 is above 1 or SPI_VERSION is below 10, throwing
     * IllegalArgumentException; otherwise byte 3 is the count as an unsigned value.
     */
    public int getErrorCount() {
        if (((m_buffer[2]&0xFF) > 1) || (SPI_VERSION < 10))
            throw new IllegalArgumentException("revision");
        
        return (m_buffer[3]&0xFF);
    }

    public byte[] getErrorAtIndex(int index) {
        byte[] data = null;
        
        if (index > getErrorCount())
            throw new IllegalArgumentException("index > count");
        
        try {
            data = new byte[4];
            // Records start at byte 4 and are four bytes each, so index 2 copies bytes 12..15. If
            // the copy throws, the exception is ignored and the already allocated array is
            // returned with zero bytes.
            System.arraycopy(m_buffer, (4 + (index*4)), data, 0, 4);
        } catch (Exception e) {}
        
        return data;
    }
}
