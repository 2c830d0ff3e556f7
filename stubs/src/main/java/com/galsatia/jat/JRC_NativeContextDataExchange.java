// Stand-in for the firmware bridge's settings exchange: the JRC reads and writes an AT channel's settings by tag ("V.value").
package com.galsatia.jat;

import devicestub.module.Firmware;

public class JRC_NativeContextDataExchange {

    /** @return the setting, or null where the firmware keeps none under the tag */
    public Integer getInteger(int contextId, String tag) {
        return Firmware.integerSetting(contextId, tag);
    }

    public boolean setInteger(int contextId, String tag, Integer value) {
        return Firmware.setSetting(contextId, tag, String.valueOf(value));
    }

    public String getString(int contextId, String tag) {
        return Firmware.textSetting(contextId, tag);
    }

    public boolean setString(int contextId, String tag, String value) {
        return Firmware.setSetting(contextId, tag, value);
    }
}
