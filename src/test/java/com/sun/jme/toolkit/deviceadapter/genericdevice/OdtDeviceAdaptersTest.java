package com.sun.jme.toolkit.deviceadapter.genericdevice;

import static com.sun.jme.toolkit.deviceadapter.DeviceProcesses.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.device.debugging.api.Debugging;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.deviceRegistry.api.RegistrationData;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.rmiimpl.DeviceConnectionManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Real devices found by the device manager's detection and connected through the ODT device
 * adapters: the device runtime in the MIDP host on loopback stands in for the device. The module
 * tree is a copy whose agent ports (one a device) and debug port are free ones.
 */
class OdtDeviceAdaptersTest {
    @TempDir
    File home;

    /**
     * Polls the registrations for up to 30 seconds until one with this adapter name appears, and
     * returns its id. If several match, the last one listed wins.
     */
    int deviceOf(DeviceManager manager, String adapter) throws InterruptedException {
        // This is a one-element array so the lambda can store the id. It stays -1 until a matching
        // registration is seen.
        int[] id = {-1};
        waitFor(() -> {
            for (RegistrationData r : manager.getDeviceRegistrations()) {
                if (adapter.equals(r.getAdapter())) {
                    id[0] = r.getId();
                }
            }
            return id[0] >= 0;
        }, 30, "no device detected for " + adapter);
        return id[0];
    }

    /** The emulator command line of the module tree copy: its output and log. */
    String emulator(Path modules, String... args) throws Exception {
        // Fails unless the command line exits within 90 seconds. The text returned is its log file
        // in home, not the process streams.
        ProcessBuilder cli = container(home, "emulator-cli", "-Dmodules.dir=" + modules);
        cli.command().addAll(List.of(args));
        assertTrue(cli.start().waitFor(90, TimeUnit.SECONDS));
        return Files.readString(new File(home, "emulator-cli.log").toPath());
    }

    @Test
    void detectedDevicesAreConnectedThroughTheirAdapters() throws Exception {
        int agentPort = freePort();
        int cldcAgentPort = freePort();
        int debugPort = freePort();
        int outPort = freePort();
        int errPort = freePort();
        Path modules = home.toPath().resolve("modules");
        try (Stream<Path> files = Files.walk(Path.of("toolkit-lib/modules"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path copy = modules.resolve(Path.of("toolkit-lib/modules").relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(copy);
                } else {
                    // ISO-8859-1 maps every byte to one char, so binary files in the tree
                    // round-trip unchanged through read and write.
                    String text = Files.readString(f, StandardCharsets.ISO_8859_1);
                    // The copy swaps the default agent, debug, stdout and stderr ports for the
                    // free ones, so the processes below meet only each other.
                    Files.writeString(copy, text.replace("portNumber=2808", "portNumber=" + agentPort)
                            .replace("productJdwpPort=2801", "productJdwpPort=" + debugPort)
                            .replace("productStdoutPort=2810", "productStdoutPort=" + outPort)
                            .replace("productStderrPort=2811", "productStderrPort=" + errPort), StandardCharsets.ISO_8859_1);
                    // A bean that named the default agent port also gets a sibling cldcPort.bean.
                    // It replaces every "2808" with the second agent port, so the tree knows one
                    // port per device runtime.
                    if (text.contains("portNumber=2808")) {
                        Files.writeString(copy.resolveSibling("cldcPort.bean"), text.replace("2808", "" + cldcAgentPort));
                    }
                }
            }
        }
        ProcessBuilder runtime = deviceRuntime(new File(home, "device"), "-Dodt.port=" + agentPort);
        // The ports go right after the main class, so they reach DeviceHost as program arguments.
        // They must match productStdoutPort and productStderrPort in the copied beans.
        runtime.command().addAll(runtime.command().indexOf("devicehost.DeviceHost") + 1,
                List.of("-stdoutport", "" + outPort, "-stderrport", "" + errPort));
        Process device = runtime.start();
        // This runtime takes debugPort for its own JDWP agent and has a fixed product descriptor
        // and instance. The adapter is then expected to hand out another port.
        Process cldcDevice = deviceRuntime(new File(home, "cldc"), "-Dodt.port=" + cldcAgentPort,
                "-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=127.0.0.1:" + debugPort,
                "-Dodt.product.descriptor=VID_0001&PID_0002&VER_0100",
                "-Dodt.product.instance=00000001-0000-0000-0000-000000000002").start();
        Process deviceManager = container(home, "device-manager", "-Dmodules.dir=" + modules).start();
        ObjectServerConnection connection = connect(deviceManagerAddress(home), "device-manager");
        DeviceManager manager = connection.findObject(DeviceManager.class, "DeviceManager");
        DeviceStateManager states = connection.findObject(DeviceStateManager.class, "DeviceRegistrationManager");
        DeviceConnectionManagerImpl devices = new DeviceConnectionManagerImpl();
        devices.setRmiRegistryAddress(deviceManagerAddress(home));
        try {
            // Detection is asynchronous, so the id is awaited rather than looked up.
            int id = deviceOf(manager, "OdtDeviceAdapter");
            assertEquals("JavaMEDevice1", manager.getDeviceRegistration(id).getName());
            DeviceAdapter adapter = connection.findObject(DeviceAdapter.class, "OdtDeviceAdapter");
            adapter.connect(id, new String[0]);
            assertTrue(states.getDeviceState(id).isConnected());
            ObjectServerConnection deviceConnection = devices.openDeviceConnection(id);
            // A freshly started device runtime has no installed suites.
            assertArrayEquals(new String[0], deviceConnection.findObject(AppManager.class, "AppManager").getStorageNames());
            deviceConnection.close();

            // the emulator command line on the detected device: install, list, run with the MIDlet's output here
            File jad = midletSuite(home, "Hello", "hello.Hello", "package hello;\n"
                    + "public class Hello extends javax.microedition.midlet.MIDlet {\n"
                    + "  protected void startApp() { System.out.println(\"out of the device\"); System.err.println(\"err of the device\"); notifyDestroyed(); }\n"
                    + "  protected void pauseApp() {}\n  protected void destroyApp(boolean unconditional) {}\n}\n");
            // The install ID is 1 because the storage was empty. The expected text matches the
            // tool's output letter for letter.
            assertTrue(emulator(modules, "-Xdevice:JavaMEDevice1", "-Xjam:install=" + jad)
                    .contains("The suite was succesfully installed, ID: 1"));
            assertTrue(emulator(modules, "-Xdevice:JavaMEDevice1", "-Xjam:list").contains("  Storage name: Tester-Hello\n"));
            String run = emulator(modules, "-Xdevice:JavaMEDevice1", "-Xdescriptor:" + jad);
            assertTrue(run.contains("out of the device") && run.contains("err of the device"), run);

            // The first device must drop its connection before the second one is checked.
            device.destroy();
            waitFor(() -> !states.getDeviceState(id).isConnected(), 10, "the device's connection did not end");

            int cldcId = deviceOf(manager, "CldcOdtDeviceAdapter");
            DeviceAdapter cldcAdapter = connection.findObject(DeviceAdapter.class, "CldcOdtDeviceAdapter");
            cldcAdapter.connect(cldcId, new String[0]);
            int jdwpPort = cldcAdapter.getJdwpPort(cldcId);
            // The adapter's JDWP port is not the runtime's own debugPort, yet it still answers the
            // handshake.
            assertNotEquals(debugPort, jdwpPort);
            assertEquals("JDWP-Handshake", jdwpHandshake(jdwpPort));
            ObjectServerConnection cldcConnection = devices.openDeviceConnection(cldcId);
            assertEquals(jdwpPort, cldcConnection.findObject(Debugging.class, "Debugging").getJdwpPortNumber());
            cldcConnection.close();
        } finally {
            // The first device may already be destroyed above; destroying it again has no effect.
            device.destroy();
            cldcDevice.destroy();
            manager.closeDeviceManager();
            connection.close();
            // Closing the device manager should end its process. After 20 seconds it is killed.
            if (!deviceManager.waitFor(20, TimeUnit.SECONDS)) {
                deviceManager.destroyForcibly();
            }
        }
    }
}
