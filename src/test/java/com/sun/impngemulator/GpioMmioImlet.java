package com.sun.impngemulator;

import com.oracle.deviceaccess.mmio.MMIOManager;

import devicehost.EmulatorLink;

import javax.microedition.midlet.MIDlet;

/**
 * An IMlet for the emulator test: switches output pin 1 on, then copies each value of input pin 3
 * to output pin 2 and, after the first, writes "IMLET" into MMIO block WDOG_LOG of device 1001.
 */
public class GpioMmioImlet extends MIDlet {
    private static final String GPIO = "com.sun.impngemulator.GpioBridge";

    protected void startApp() {
        // The loop runs on its own thread so startApp can return; it blocks in pollNextMessage and
        // ends only when a call throws.
        new Thread(() -> {
            try {
                EmulatorLink.call(GPIO, "setPinValue", 1, true);
                EmulatorLink.call(GPIO, "startPinNotifications", 3);
                while (true) {
                    int[] message = (int[]) EmulatorLink.call(GPIO, "pollNextMessage");
                    // Only three-int messages with 1 and 3 in the first two slots are acted on;
                    // any other message is skipped, and a third value of 1 turns pin 2 on.
                    if (message.length == 3 && message[0] == 1 && message[1] == 3) {
                        EmulatorLink.call(GPIO, "setPinValue", 2, message[2] == 1);
                        // This write follows every matching message, putting the five bytes of
                        // "IMLET" at offset 0 of the block.
                        MMIOManager.getDevice(1001).getBlock("WDOG_LOG").setBytes(0, "IMLET".getBytes(), 0, 5);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
