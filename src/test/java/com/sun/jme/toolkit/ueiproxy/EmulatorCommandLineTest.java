/*
 * Runs the emulator command line as separate JVMs against one device manager that is shared by
 * every test in the class. Before all tests, the device manager starts in a temporary home and the
 * class compiles a MIDlet and a CDC main class, packs them into hello.jar with its JAD and into
 * cdc.jar. Each test calls emulator() with command-line options, then checks the exit code and the
 * captured standard output. Some tests also check the device through its AppManager or through
 * files in the device work directory. After all tests, the device manager is asked to close and is
 * killed if it is still running after 30 s.
 */
package com.sun.jme.toolkit.ueiproxy;

import static com.sun.jme.toolkit.deviceadapter.DeviceProcesses.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.rmiimpl.DeviceConnectionManagerImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The emulator command line (module emulator-cli) run as its own process against the device manager of
 * toolkit-lib/modules and its emulated devices; the MIDlet suite (JAD and JAR) and a CDC application are
 * made here.
 */
class EmulatorCommandLineTest {
    /**
     * One temporary home serves every test: it holds the device manager's files and the built
     * applications, and it is the emulator processes' user.home.
     */
    @TempDir static File home;
    static Process deviceManager;
    static ObjectServerConnection connection;
    static File jad;
    static File cdcJar;
    /**
     * Standard output of the last emulator run. Standard error goes to emulator.log in the home.
     */
    String output;

    @BeforeAll
    static void startDeviceManagerAndMakeTheApplications() throws Exception {
        deviceManager = container(home, "device-manager").start();
        // The same connection serves device lookups in the tests and the close request at the end.
        connection = connect(deviceManagerAddress(home), "device-manager");
        File src = new File(home, "src");
        // The MIDlet prints a line, keeps the CPU busy for about three seconds on its own thread,
        // then ends itself. That window lets the tests see it running and lets the profiler record
        // hello.Hello.run.
        write(new File(src, "hello/Hello.java"), "package hello;\n"
                + "public class Hello extends javax.microedition.midlet.MIDlet implements Runnable {\n"
                + "  protected void startApp() { new Thread(this).start(); }\n"
                + "  public void run() {\n"
                + "    System.out.println(\"Hello from the MIDlet\");\n"
                + "    double x = 0;\n"
                + "    for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) x += Math.sqrt(x + 1);\n"
                + "    notifyDestroyed();\n"
                + "  }\n"
                + "  protected void pauseApp() {}\n"
                + "  protected void destroyApp(boolean unconditional) {}\n"
                + "}\n");
        write(new File(src, "cdc/Hello.java"), "package cdc;\npublic class Hello {\n"
                + "  public static void main(String[] args) { System.out.println(\"Hello from \" + String.join(\" \", args)); }\n}\n");
        File classes = new File(home, "classes");
        // Compiles both sources in one call for release 8 against the MIDP and CLDC API jars,
        // joined with ':'. A result of 0 means the compile succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-nowarn", "-d", classes.getPath(),
                "-cp", "target/lib/midpapi20-2.0.4.jar:target/lib/cldcapi11-2.0.4.jar",
                new File(src, "hello/Hello.java").getPath(), new File(src, "cdc/Hello.java").getPath()));
        // The JAD and the JAR manifest share these attributes, and MIDlet-1 names hello.Hello as
        // the suite's MIDlet.
        String attributes = "MIDlet-Name: Hello\nMIDlet-Vendor: Tester\nMIDlet-Version: 1.0\nMIDlet-1: Hello, , hello.Hello\n";
        File jar = jar(new File(home, "hello.jar"), attributes + "MicroEdition-Profile: MIDP-2.0\n", classes, "hello/Hello.class");
        jad = new File(home, "hello.jad");
        // MIDlet-Jar-Size is the length of the JAR just written, so the JAD has to be written
        // after the JAR.
        write(jad, attributes + "MIDlet-Jar-URL: hello.jar\nMIDlet-Jar-Size: " + jar.length() + "\n");
        // The CDC jar's manifest holds only Manifest-Version.
        cdcJar = jar(new File(home, "cdc.jar"), "", classes, "cdc/Hello.class");
    }

    @AfterAll
    static void closeDeviceManager() throws Exception {
        // Asks the device manager to shut itself down, then gives its process 30 seconds to exit.
        connection.findObject(DeviceManager.class, "DeviceManager").closeDeviceManager();
        connection.close();
        if (!deviceManager.waitFor(30, TimeUnit.SECONDS)) {
            deviceManager.destroyForcibly();
        }
    }

    /**
     * Creates any missing parent directories and writes the text as UTF-8, replacing an existing
     * file.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static File jar(File jar, String manifest, File classes, String entry) throws Exception {
        // Manifest-Version is put before the given attribute lines, which end in newlines as the
        // manifest format needs.
        Manifest mf = new Manifest(new java.io.ByteArrayInputStream(("Manifest-Version: 1.0\n" + manifest).getBytes("UTF-8")));
        // Writes exactly one entry, whose name is also its path under the classes directory.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            out.putNextEntry(new JarEntry(entry));
            out.write(Files.readAllBytes(new File(classes, entry).toPath()));
        }
        return jar;
    }

    /**
     * Runs the bootstrap Container as the emulator-cli process with the test home as user.home.
     * Standard output is read to the end before waiting, so the child cannot stall on a full pipe.
     * The run must end within 90 seconds, and its exit code is returned.
     */
    private int emulator(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes:target/lib/*", "-Dmodules.dir=toolkit-lib/modules", "-Dprocess=emulator-cli",
                "-Duser.home=" + home, "com.sun.jme.toolkit.bootstrap.Container"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectError(new File(home, "emulator.log")).start();
        output = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(90, TimeUnit.SECONDS));
        return p.exitValue();
    }

    /**
     * Looks up the device id by name, opens a connection to that device through the device
     * manager's registry address and returns its AppManager.
     */
    private static AppManager appManager(String device) throws Exception {
        DeviceConnectionManagerImpl devices = new DeviceConnectionManagerImpl();
        devices.setRmiRegistryAddress(deviceManagerAddress(home));
        int id = connection.findObject(DeviceManager.class, "DeviceManager").lookupDeviceId(device);
        return devices.openDeviceConnection(id).findObject(AppManager.class, "AppManager");
    }

    @Test
    void versionHelpAndAnUnknownOption() throws Exception {
        assertEquals(0, emulator("-version"));
        assertTrue(output.startsWith("Embedded Device Emulator 1.0\nProfile: "), output);
        assertTrue(output.contains("\nConfiguration: ") && output.contains("\nOptional: "), output);

        assertEquals(0, emulator("-help"));
        assertTrue(output.startsWith("Usage: emulator <command> [<option> ...]"), output);
        // Each command must appear in the help on its own line, indented by two spaces.
        for (String command : new String[] {"-Xquery", "-Xjam", "-Xdescriptor", "-Xautotest", "-Xutility", "-Xmemmon", "-Xnetmon", "-Xprofile", "-Xscript"}) {
            assertTrue(output.contains("\n  " + command), command);
        }

        // A malformed option value gives exit code 1, an error message naming the argument, then
        // the usage text.
        assertEquals(1, emulator("-Xmemmon:x"));
        assertTrue(output.startsWith("Cannot process \"-Xmemmon:x\" argument.\nMalformed -Xmemmon argument\nUsage: emulator"), output);
        assertEquals(1, emulator("-Xbogus"));
        assertTrue(output.startsWith("Usage: emulator"), output);
    }

    @Test
    void queryListsTheDevicesAndTheirProperties() throws Exception {
        assertEquals(0, emulator("-Xquery"));
        // EmbeddedDevice2's argument list lacks Xutility, unlike the global uei.arguments.
        assertTrue(output.startsWith("# List of supported devices\ndevice.list: EmbeddedDevice1,EmbeddedDevice2\n"
                + "uei.version: 1.0.1\nuei.arguments: Xquery,Xjam,Xdescriptor,Xautotest,Xutility,Xmain\n"), output);
        assertTrue(output.contains("\nEmbeddedDevice1.version.profile: IMP-NG\n"), output);
        assertTrue(output.contains("\nEmbeddedDevice2.uei.arguments: Xquery,Xjam,Xdescriptor,Xautotest,Xmain\n"), output);

        // With -Xdevice only that device's properties are printed, starting with a blank line.
        assertEquals(0, emulator("-Xquery", "-Xdevice:EmbeddedDevice2"));
        assertTrue(output.startsWith("\n# Properties for device EmbeddedDevice2\nEmbeddedDevice2.descriptor: Embedded device emulator\n"), output);
        assertFalse(output.contains("EmbeddedDevice1"), output);
    }

    @Test
    void descriptorInstallsAndRunsTheSuiteInTheDomainWithItsOutputHere() throws Exception {
        // Installing and running from the descriptor prints the installing line and then the
        // MIDlet's own output in this process's standard output.
        assertEquals(0, emulator("-Xdevice:EmbeddedDevice1", "-Xdomain:operator", "-Xdescriptor:" + jad));
        assertTrue(output.contains("Installing suite from: file:///" + jad + "\nHello from the MIDlet\n"), output);
        File work = connection.findObject(DeviceManager.class, "DeviceManager")
                .getDeviceWorkDirectory(connection.findObject(DeviceManager.class, "DeviceManager").lookupDeviceId("EmbeddedDevice1"));
        // The first storage id names the suite's directory under appdb, where suite.properties
        // records the domain given on the command line.
        String suite = new String(Files.readAllBytes(new File(work, "appdb/" + appManager("EmbeddedDevice1").getStorageIds()[0]
                + "/suite.properties").toPath()));
        assertTrue(suite.contains("ams.domain=operator"), suite);
    }

    @Test
    void jamCommandsAutotestAndMain() throws Exception {
        // Removing every suite first makes the install below get ID 1, even if another test
        // installed the suite before.
        assertEquals(0, emulator("-Xdevice:EmbeddedDevice1", "-Xjam:remove=all"));
        assertEquals(0, emulator("-Xdevice:EmbeddedDevice1", "-Xjam:install=" + jad));
        assertTrue(output.contains("The suite was succesfully installed, ID: 1\n"), output);
        assertEquals(0, emulator("-Xdevice:EmbeddedDevice1", "-Xjam:list"));
        assertTrue(output.startsWith("[1]\n  Name: Hello\n  Vendor: Tester\n  Version: 1.0\n"), output);
        assertTrue(output.contains("  Storage name: Tester-Hello\n"), output);
        AppManager appManager = appManager("EmbeddedDevice1");
        assertEquals(0, emulator("-Xdevice:EmbeddedDevice1", "-Xjam:run=Tester-Hello"));
        int id = appManager.getStorageIds()[0];
        // Waits for state 2 and then state 1, which the failure messages call running and ended,
        // with limits of 10 and 20.
        waitFor(() -> state(appManager, id) == 2, 10, "the MIDlet does not run");
        waitFor(() -> state(appManager, id) == 1, 20, "the MIDlet does not end");
        assertEquals(0, emulator("-Xdevice:EmbeddedDevice1", "-Xjam:remove=Tester-Hello"));
        assertEquals(0, appManager.getStorageNames().length);

        // the test server hands out the suite twice, then has no more
        AtomicInteger jads = new AtomicInteger();
        AtomicInteger jars = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean descriptor = exchange.getRequestURI().getPath().endsWith(".jad");
            // The third and later JAD requests get no body, and the server answers them with 404.
            // JAR requests are always served and counted.
            byte[] body = descriptor && jads.incrementAndGet() > 2 ? null
                    : Files.readAllBytes(descriptor ? jad.toPath() : new File(home, "hello.jar").toPath());
            if (!descriptor) {
                jars.incrementAndGet();
            }
            // A length of -1 tells the HTTP server there is no response body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            assertEquals(0, emulator("-Xdevice:EmbeddedDevice1",
                    "-Xautotest:http://127.0.0.1:" + server.getAddress().getPort() + "/hello.jad"));
            // The third JAD request shows that autotest asked again after two suites, and exactly
            // two JARs must have been fetched.
            waitFor(() -> jads.get() == 3, 30, "the autotest did not ask for the third suite");
            assertEquals(2, jars.get());
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop(0);
        }

        // Runs the CDC class from the given classpath on EmbeddedDevice2, passing "a" and "b" to
        // main.
        assertEquals(0, emulator("-Xdevice:EmbeddedDevice2", "-cp", cdcJar.getPath(), "-Xmain:cdc.Hello", "a", "b"));
        assertTrue(output.contains("Hello from a b\n"), output);
    }

    /**
     * Any failed query gives -1, which matches neither state the wait loops expect, so they keep
     * polling.
     */
    private static int state(AppManager appManager, int id) {
        try {
            return appManager.getAppState(id);
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    void debuggerProfilerAndMonitorOptionsReachTheRun() throws Exception {
        int port = freePort();
        AtomicReference<String> handshake = new AtomicReference<String>();
        // The VM listens in server mode without suspending, so the client retries the handshake
        // every 200 ms for up to 60 seconds until it succeeds.
        Thread debugger = new Thread(() -> {
            for (long end = System.currentTimeMillis() + 60000; handshake.get() == null && System.currentTimeMillis() < end; ) {
                try {
                    handshake.set(jdwpHandshake(port));
                } catch (Exception e) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException stop) {
                        // An interrupt during the pause ends the thread.
                        return;
                    }
                }
            }
        });
        debugger.start();
        // The %d in the name becomes 0 for this run, so the snapshot is saved as profile0.txt.
        File profile = new File(home, "profile%d.txt");
        assertEquals(0, emulator("-Xdevice:EmbeddedDevice1", "-Xdebug", "-Xrunjdwp:transport=dt_socket,address=" + port + ",server=y,suspend=n",
                "-Xprofile:file=" + profile, "-Xnetmon", "-Xmemmon", "-Xdescriptor:" + jad));
        debugger.join(5000);
        assertEquals("JDWP-Handshake", handshake.get());
        assertTrue(output.contains("Hello from the MIDlet\n"), output);
        assertTrue(output.contains("Saving CPU profiler snapshot of hello.Hello to " + new File(home, "profile0.txt").getCanonicalPath()
                + "\nCPU profiler snapshot is saved\n"), output);
        // The snapshot has a tab-separated entry for hello.Hello.run, the MIDlet's busy loop.
        assertTrue(new String(Files.readAllBytes(new File(home, "profile0.txt").toPath())).contains("\thello.Hello.run\t"));
    }

    @Test
    void inClientModeTheRunConnectsToTheListeningDebugger() throws Exception {
        // The test acts as a listening debugger on a free loopback port with a backlog of 1. It
        // waits up to 60 seconds for the VM to connect.
        try (ServerSocket debugger = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            debugger.setSoTimeout(60000);
            CompletableFuture<String> handshake = CompletableFuture.supplyAsync(() -> {
                try (Socket vm = debugger.accept()) {
                    vm.setSoTimeout(10000);
                    // The debugger side sends the handshake first, then reads the VM's 14-byte
                    // echo. Any exception is returned as text, so it shows in the failed assert.
                    vm.getOutputStream().write("JDWP-Handshake".getBytes());
                    return new String(vm.getInputStream().readNBytes(14));
                } catch (Exception e) {
                    return e.toString();
                }
            });
            assertEquals(0, emulator("-Xdevice:EmbeddedDevice1", "-Xdebug",
                    "-Xrunjdwp:transport=dt_socket,address=localhost:" + debugger.getLocalPort() + ",server=n,suspend=n", "-Xdescriptor:" + jad));
            assertEquals("JDWP-Handshake", handshake.get(60, TimeUnit.SECONDS));
        }
    }
}
