// Stand-in for the firmware bridge's command-line parser: hands command lines to the JRC and takes its verdicts.
package com.galsatia.jat;

import devicestub.module.Firmware;

public class JRC_NativeParser {

    public void setListener(JRC_NativeParserListener listener) {
        Firmware.setParserListener(listener);
    }

    /** @param value 0 unknown, 1 ok, 2 error, 3 run the command natively */
    public void setCommandResult(int contextId, int offset, int value) {
        Firmware.setCommandResult(contextId, offset, value);
    }
}
