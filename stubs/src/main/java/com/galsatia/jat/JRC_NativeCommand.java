// Stand-in for the firmware bridge's command line handed to the JRC's parser.
package com.galsatia.jat;

public class JRC_NativeCommand {
    public final int m_context_id;
    public final byte[] m_cmd_line_buffer;

    public JRC_NativeCommand(int contextId, byte[] commandLine) {
        m_context_id = contextId;
        m_cmd_line_buffer = commandLine;
    }
}
