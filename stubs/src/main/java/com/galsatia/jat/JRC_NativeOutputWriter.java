// Stand-in for the firmware bridge's output: the JRC's responses go out on the context's AT channel.
package com.galsatia.jat;

import devicestub.module.Firmware;

public class JRC_NativeOutputWriter {

    private static final JRC_NativeOutputWriter instance = new JRC_NativeOutputWriter();

    public static JRC_NativeOutputWriter getInstance() {
        return instance;
    }

    /** @return the number of bytes written */
    public int write(int contextId, byte[] buffer, int offset, int count, boolean writeThrough) {
        return Firmware.write(contextId, buffer, offset, count);
    }
}
