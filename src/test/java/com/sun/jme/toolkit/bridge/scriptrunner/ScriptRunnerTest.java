package com.sun.jme.toolkit.bridge.scriptrunner;

import static com.sun.jme.toolkit.deviceadapter.DeviceProcesses.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** -Xscript: of the emulator command line: the script runs in EmbeddedDevice1's emulator and drives its window and its device. */
class ScriptRunnerTest {
    @TempDir File home;

    @Test
    void scriptDrivesTheEmulatorWindowAndTheDevice() throws Exception {
        // The script drives the real emulator window, so a display is required.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // The MIDlet destroys itself after 10 seconds, so the emulator ends on its own once the
        // script has run.
        File jad = midletSuite(home, "Wait", "Wait", "public class Wait extends javax.microedition.midlet.MIDlet {\n"
                + "  protected void startApp() { new Thread(() -> { try { Thread.sleep(10000); } catch (InterruptedException e) { } notifyDestroyed(); }).start(); }\n"
                + "  protected void pauseApp() { }\n  protected void destroyApp(boolean unconditional) { }\n}\n");
        // the window's state goes to the device as a key: "1" when the emulator window is on top
        File script = new File(home, "test.js");
        Files.write(script.toPath(), ("var frame = JemmyAdapter.findDeviceFrame();\n"
                + "JemmyAdapter.findDeviceMenu().pushMenu(\"View|Always on top\");\n"
                + "ScriptingEmulator.press_key(frame.getSource().isAlwaysOnTop() ? \"1\" : \"0\");\n"
                + "ScriptingEmulator.pen_click(10, 20);\n"
                + "result = frame.getTitle() == \"Emulator\";\n").getBytes());

        // The emulator finds the device manager through its address file, and connect() waits
        // until that file is there.
        Process deviceManager = container(home, "device-manager").start();
        ObjectServerConnection connection = connect(deviceManagerAddress(home), "device-manager");
        try {
            File output = new File(home, "emulator.out");
            Process emulator = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", "target/classes:target/lib/*", "-Dmodules.dir=toolkit-lib/modules", "-Dprocess=emulator-cli",
                    "-Duser.home=" + home, "com.sun.jme.toolkit.bootstrap.Container", "-Xdevice:EmbeddedDevice1",
                    "-Xdescriptor:" + jad, "-Xscript:" + script)
                    .redirectOutput(output).redirectError(new File(home, "emulator.log")).start();
            // The run is bounded at 120 seconds. A forced stop leaves a nonzero exit value, which
            // fails the next check with the output shown.
            if (!emulator.waitFor(120, TimeUnit.SECONDS)) {
                emulator.destroyForcibly();
            }
            String text = new String(Files.readAllBytes(output.toPath()));
            assertEquals(0, emulator.exitValue(), text);
            // 49 is the character code of "1", so this shows the window was on top when the key
            // was sent.
            assertTrue(text.contains("Event [11, 0, 49, 0, 0, 49]\nEvent [13, 0, 49, 0, 0, 49]\n"), text);
            // Both events carry the click position 10, 20.
            assertTrue(text.contains("Event [17, 10, 20, 0]\nEvent [18, 10, 20, 0]\n"), text);
        } finally {
            // The device manager is told to close through its own remote object before it is
            // waited for, and killed only if it does not exit.
            connection.findObject(DeviceManager.class, "DeviceManager").closeDeviceManager();
            connection.close();
            if (!deviceManager.waitFor(30, TimeUnit.SECONDS)) {
                deviceManager.destroyForcibly();
            }
        }
    }
}
