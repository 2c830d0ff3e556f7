/*
 * Builds an ArgumentsParser wired to a Launcher, a KDP debug proxy and an
 * XdeviceidArgumentProcessor, and lets create() apply the emulator arguments. It then reads the
 * launcher's arguments by reflection and passes them to Lime.runClient with /bin/echo as the
 * executable, so the process output is the VM command line that Lime built. The link test uses the
 * same echo to learn the loopback port Lime listens on and then speaks channel C to it. The device
 * system property selects the device whose properties file is loaded and is cleared after each
 * test.
 */
package com.sun.jme.emulator.cldc;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.emulator.generic.XdeviceidArgumentProcessor;
import com.sun.jme.toolkit.vm.Launcher;
import com.sun.kvem.Lime;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import kdp.KDP;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The emulator's arguments (-Xdevice, -Xdeviceid, -XrunKDP, VM options) as the argument parser
 * hands them to the VM launcher and Lime turns them into the device runtime's command line, the
 * code's messages for bad arguments, and the calls Lime's link takes.
 */
class EmulatorArgumentsTest {

    /**
     * Starts at -1, so reading 7 later shows that the -Xdeviceid value was stored through the
     * holder.
     */
    private final AtomicInteger deviceId = new AtomicInteger(-1);
    private final Launcher vm = new Launcher();

    private ArgumentsParser parser(String... args) {
        XdeviceidArgumentProcessor ids = new XdeviceidArgumentProcessor();
        ids.setDeviceIdHolder(deviceId);
        ArgumentsParser parser = new ArgumentsParser();
        // The launcher's own arguments; Lime puts them after the options, in their order, ahead of
        // App.
        vm.setArguments(new String[] {"-cp", "device.jar", "devicehost.EmulatorLink"});
        parser.setLauncher(vm);
        parser.setDebugProxy(new KDP());
        parser.setXdeviceidArgumentProcessor(ids);
        parser.setArguments(Arrays.asList(args));
        return parser;
    }

    @AfterEach
    void clearDevice() {
        // device is a JVM-wide system property; clearing it keeps one test's device out of the
        // next test.
        System.clearProperty("device");
    }

    @Test
    void argumentsDriveTheLaunchOfTheDeviceRuntime() throws Exception {
        System.setProperty("device", "EmbeddedDevice");
        ArgumentsParser parser = parser("-Xdevice:EmbeddedDevice", "-Xdeviceid:7", "-XrunKDP:port=5999", "-Dcolor=blue",
                "App");
        parser.create();
        assertEquals(7, deviceId.get());
        assertEquals(5999, parser.getJdwpPortNumber());
        // The test expects create() to have copied the EmbeddedDevice settings into system
        // properties, microedition.profiles among them.
        assertEquals("IMP-NG", System.getProperty("microedition.profiles"));

        // echo prints its arguments, so the output is the built command without the executable; a
        // null env leaves the inherited environment as it is.
        Process echo = new Lime().runClient("/bin/echo", launcherArguments(), null, new File("."));
        String command = new String(echo.getInputStream().readAllBytes()).trim();
        // Expected order: lime.port first, then three microedition device properties, then the
        // JDWP agent that Lime makes from -debugger -port n (any port number matches), then
        // -Dcolor=blue, then the remaining arguments in order.
        assertTrue(command.matches("-Dlime.port=\\d+ (-Dmicroedition\\.\\S+ ){3}-agentlib:jdwp=transport=dt_socket,"
                + "server=y,suspend=n,address=127.0.0.1:\\d+ -Dcolor=blue -cp device.jar devicehost.EmulatorLink App"),
                command);
    }

    @Test
    void theLinkCallsOnlyTheDeviceBridges() throws Exception {
        Lime lime = new Lime();
        Process echo = lime.runClient("/bin/echo", new String[0], null, new File("."));
        // The (?s) flag lets .* run across the line break, so only the port digits remain of the
        // whole echoed line.
        String port = new String(echo.getInputStream().readAllBytes()).replaceAll("(?s)-Dlime.port=(\\d+).*", "$1");
        try (Socket link = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port))) {
            DataOutputStream out = new DataOutputStream(link.getOutputStream());
            // Channel C call: class, method, an argument count of 1 and -5 written as an I-tagged
            // int; Lime refuses java.lang.Math because it is not a listed bridge and answers X
            // with the message.
            out.writeByte('C');
            out.writeUTF("java.lang.Math");
            out.writeUTF("abs");
            out.writeInt(1);
            Lime.write(-5, out);
            DataInputStream in = new DataInputStream(link.getInputStream());
            assertEquals('X', in.readByte());
            assertEquals("java.lang.ClassNotFoundException: java.lang.Math is not a device bridge", in.readUTF());
        } finally {
            // Closes Lime's server socket and connections, so its acceptor and connection threads
            // stop.
            lime.disconnect();
        }
    }

    private String[] launcherArguments() throws Exception {
        Method arguments = Launcher.class.getDeclaredMethod("arguments");
        arguments.setAccessible(true);
        return (String[]) arguments.invoke(vm);
    }

    @Test
    void badArgumentsAreRefusedWithTheCodesMessages() {
        System.setProperty("device", "EmbeddedDevice");
        // The device is set first, so the failure comes from parsing the id seven as a number.
        assertEquals("For input string: \"seven\"",
                assertThrows(NumberFormatException.class, () -> parser("-Xdeviceid:seven").create()).getMessage());

        System.clearProperty("device");
        assertEquals("Required system property 'device' was not set!",
                assertThrows(IllegalArgumentException.class, () -> parser("-Xdeviceid:1").create()).getMessage());

        System.setProperty("device", "NoSuchDevice");
        // Even with no arguments create() looks for the device's properties file and fails with
        // its name.
        assertTrue(assertThrows(FileNotFoundException.class, () -> parser().create()).getMessage()
                .contains("NoSuchDevice.properties"));
    }
}
