// Stand-in for the skinned emulator's key names: a key is named by its character or by its AWT name without VK_ ("UP", "ENTER").
package com.sun.kvem;

import java.awt.event.KeyEvent;

public class KeyEventHelper {

    public static int getCode(String key) {
        if (key.length() == 1) {
            return KeyEvent.getExtendedKeyCodeForChar(key.charAt(0));
        }
        try {
            return KeyEvent.class.getField("VK_" + key.toUpperCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unknown key: " + key);
        }
    }
}
