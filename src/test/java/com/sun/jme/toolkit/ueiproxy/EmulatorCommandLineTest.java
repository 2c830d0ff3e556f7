package com.sun.jme.toolkit.ueiproxy;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.remoting.client.rmiimpl.ObjectServerConnectionImpl;
import com.sun.jme.toolkit.util.net.SocketAddressProviderFile;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The emulator command line (module emulator-cli) run as its own process against a device manager process. */
class EmulatorCommandLineTest {
    @TempDir static File home;
    static Process deviceManager;
    static ObjectServerConnectionImpl connection = new ObjectServerConnectionImpl();
    String output;

    static ProcessBuilder container(String process, String... properties) {
        List<String> cmd = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dmodules.dir=toolkit-lib/modules", "-Dprocess=" + process,
                "-Duser.home=" + home));
        cmd.addAll(Arrays.asList(properties));
        cmd.add("com.sun.jme.toolkit.bootstrap.Container");
        return new ProcessBuilder(cmd);
    }

    @BeforeAll
    static void startDeviceManager() throws Exception {
        deviceManager = container("device-manager", "-Dinit.module=object-server", "-Droot.object=ObjectServer")
                .redirectErrorStream(true).redirectOutput(new File(home, "device-manager.log")).start();
        SocketAddressProviderFile address = new SocketAddressProviderFile();
        address.setFile(new File(home, ".jme-toolkit/toolkits/1.0/device-manager.port"));
        address.setHost(InetAddress.getLoopbackAddress());
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(100)) {
            try {
                address.create();
                break;
            } catch (Exception e) {
                assertTrue(System.currentTimeMillis() < end, "no address file");
            }
        }
        connection.setName("device-manager");
        connection.setRmiRegistryAddress(address);
        connection.setConnectionTimeout(20000);
        connection.setConnectionAttemptDelay(200);
        connection.start();
    }

    @AfterAll
    static void closeDeviceManager() throws Exception {
        connection.findObject(DeviceManager.class, "DeviceManager").closeDeviceManager();
        connection.close();
        assertTrue(deviceManager.waitFor(20, TimeUnit.SECONDS));
    }

    private int emulator(String... args) throws Exception {
        ProcessBuilder pb = container("emulator-cli").redirectError(new File(home, "emulator.log"));
        pb.command().addAll(Arrays.asList(args));
        Process p = pb.start();
        output = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    @Test
    void versionHelpAndAnUnknownOption() throws Exception {
        assertEquals(0, emulator("-version"));
        assertTrue(output.startsWith("Embedded Device Emulator 1.0\nProfile: "), output);
        assertTrue(output.contains("\nConfiguration: ") && output.contains("\nOptional: "), output);

        assertEquals(0, emulator("-help"));
        assertTrue(output.startsWith("Usage: emulator <command> [<option> ...]"), output);
        for (String command : new String[] {"-Xquery", "-Xjam", "-Xdescriptor", "-Xautotest", "-Xutility", "-Xmemmon", "-Xnetmon", "-Xprofile", "-Xscript"}) {
            assertTrue(output.contains("\n  " + command), command);
        }

        assertEquals(1, emulator("-Xmemmon:x"));
        assertTrue(output.startsWith("Cannot process \"-Xmemmon:x\" argument.\nMalformed -Xmemmon argument\nUsage: emulator"), output);
        assertEquals(1, emulator("-Xbogus"));
        assertTrue(output.startsWith("Usage: emulator"), output);
    }
}
