package com.sun.jme.toolkit.devicemanager.launcher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceManagerLauncherTest {
    @TempDir File dir;

    @Test
    void startsTheDeviceManagerOnceWhenItsAddressFileIsMissing() throws Exception {
        File port = new File(dir, "port"), runs = new File(dir, "runs"), script = new File(dir, "device-manager");
        // The script appends a line per run and writes port 4711 into the address file the
        // launcher reads.
        Files.writeString(script.toPath(), "#!/bin/sh\necho run >> " + runs + "\nprintf 4711 > " + port + "\n");
        assertTrue(script.setExecutable(true));
        DeviceManagerLauncher launcher = new DeviceManagerLauncher();
        launcher.setFile(port);
        launcher.setHost(InetAddress.getLoopbackAddress());
        launcher.setExecutable(script.getPath());
        // openFailed is called repeatedly until the address shows 4711. However often it is
        // called, the script must have run exactly once.
        for (long end = System.currentTimeMillis() + 10000; launcher.getSocketAddress().getPort() != 4711; Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
            launcher.openFailed();
        }
        assertEquals("run\n", Files.readString(runs.toPath()));
    }
}
