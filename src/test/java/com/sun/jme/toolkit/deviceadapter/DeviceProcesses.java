package com.sun.jme.toolkit.deviceadapter;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.emulator.events.spi.DeviceEventManagerSpi;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.rmiimpl.ObjectServerConnectionImpl;
import com.sun.jme.toolkit.util.net.SocketAddressProviderFile;
import com.sun.kvem.midp.EventBridge;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.tools.ToolProvider;

/** Processes and device ends of the device tests: Container processes of the module tree and device runtimes, with home as user directory. */
public final class DeviceProcesses {

    /**
     * Holds only static helpers.
     */
    private DeviceProcesses() {
    }

    /** A Container process of the module tree with home as user directory. */
    public static ProcessBuilder container(File home, String process, String... properties) {
        List<String> cmd = new ArrayList<String>();
        // Without a display, GUI processes run under xvfb-run when it is installed; -a picks a
        // free server number.
        if (System.getenv("DISPLAY") == null && new File("/usr/bin/xvfb-run").canExecute()) {
            cmd.addAll(Arrays.asList("/usr/bin/xvfb-run", "-a"));
        }
        // The class path is relative and uses ':', so the process must start in the project root
        // on a Unix-like system.
        cmd.addAll(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes:target/lib/*", "-Dmodules.dir=toolkit-lib/modules", "-Dprocess=" + process,
                "-Duser.home=" + home, "-Dinit.module=object-server", "-Droot.object=ObjectServer"));
        // Extra properties go before the main class, so they reach the JVM rather than the
        // program.
        cmd.addAll(Arrays.asList(properties));
        cmd.add("com.sun.jme.toolkit.bootstrap.Container");
        // Output and errors both go to <process>.log in home.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(home, process + ".log"));
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system choose. The socket is closed again, so nothing reserves the port
        // after this returns.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The device runtime in the MIDP host (the headless AMS with its tooling agent), run in dir. */
    public static ProcessBuilder deviceRuntime(File dir, String... options) {
        dir.mkdirs();
        // Paths are absolute because the process runs in dir, not in the project root.
        List<String> cmd = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", new File("target/classes").getAbsolutePath() + File.pathSeparator
                        + new File("target/lib/microemulator-2.0.4.jar").getAbsolutePath() + File.pathSeparator
                        + new File("target/lib").getAbsolutePath() + "/*",
                "-Ddevicestub.lib=" + new File("target/native/libdevicestub.so").getAbsolutePath()));
        cmd.addAll(Arrays.asList(options));
        // Options given by the caller are JVM options, so they come before the main class.
        cmd.addAll(Arrays.asList("devicehost.DeviceHost", "--usesystemclassloader", "com.oracle.midp.ams.headless.HeadlessAms"));
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "device.log"));
    }

    /**
     * A suite of one MIDlet compiled from source in dir: &lt;name&gt;.jar (lower case) and its JAD, which is returned;
     * vendor Tester, version 1.0.
     */
    public static File midletSuite(File dir, String name, String midletClass, String source) throws Exception {
        // Dots in the class name become directories: "a.B" compiles from a/B.java.
        String classFile = midletClass.replace('.', '/');
        File java = new File(dir, classFile + ".java");
        java.getParentFile().mkdirs();
        Files.write(java.toPath(), source.getBytes());
        // The MIDlet is compiled for release 8 against the MIDP and CLDC API jars only; a nonzero
        // compiler status fails the test.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-nowarn", "-d", dir.getPath(),
                "-cp", "target/lib/midpapi20-2.0.4.jar:target/lib/cldcapi11-2.0.4.jar", java.getPath()));
        // MIDlet-1 lists the name, an empty icon and the class, and every line ends with a
        // newline, as the manifest parser needs.
        String attributes = "MIDlet-Name: " + name + "\nMIDlet-Vendor: Tester\nMIDlet-Version: 1.0\nMIDlet-1: " + name + ", , " + midletClass + "\n";
        String base = name.toLowerCase();
        File jar = new File(dir, base + ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar),
                new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + attributes).getBytes())))) {
            out.putNextEntry(new JarEntry(classFile + ".class"));
            out.write(Files.readAllBytes(new File(dir, classFile + ".class").toPath()));
        }
        // The JAD is written after the jar is closed, so MIDlet-Jar-Size is the final jar length.
        File jad = new File(dir, base + ".jad");
        Files.write(jad.toPath(), (attributes + "MIDlet-Jar-URL: " + jar.getName() + "\nMIDlet-Jar-Size: " + jar.length() + "\n").getBytes());
        return jad;
    }

    /** The device manager's address (once it has written its address file). */
    public static SocketAddressProviderFile deviceManagerAddress(File home) throws Exception {
        SocketAddressProviderFile address = new SocketAddressProviderFile();
        address.setFile(new File(home, ".jme-toolkit/toolkits/1.0/device-manager.port"));
        address.setHost(InetAddress.getLoopbackAddress());
        // create() throws until the device manager has written the file, so it is retried every
        // 200 ms for up to 20 seconds.
        waitFor(() -> {
            try {
                address.create();
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 20, "no address file");
        return address;
    }

    public static ObjectServerConnection connect(SocketAddressProviderFile address, String name) throws Exception {
        ObjectServerConnectionImpl connection = new ObjectServerConnectionImpl();
        connection.setName(name);
        connection.setRmiRegistryAddress(address);
        // Connecting keeps trying for up to 20 seconds, 200 ms apart.
        connection.setConnectionTimeout(20000);
        connection.setConnectionAttemptDelay(200);
        connection.start();
        return connection;
    }

    public static void waitFor(BooleanSupplier condition, int seconds, String failure) throws InterruptedException {
        // The deadline is computed in long to keep seconds * 1000 from overflowing. The condition
        // is always checked at least once, and the check fails with the given message once it is
        // still false after the deadline.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, failure);
        }
    }

    /** An EventBridge whose events for the device go to the queue. */
    public static EventBridge recordingEventBridge(final BlockingQueue<int[]> deviceEvents) {
        EventBridge eventBridge = new EventBridge();
        eventBridge.setEventManager(new DeviceEventManagerSpi() {
            public void queueEvent(Object event) {
                // Every event given to this bridge must be an int[].
                deviceEvents.add((int[]) event);
            }

            public Object dequeueEvent(long time) {
                // The bridge only records: nothing is ever handed back.
                return null;
            }
        });
        return eventBridge;
    }

    /** The dialog or frame on the screen with that title. */
    public static Window showing(String title) throws InterruptedException {
        // Up to 100 rounds 100 ms apart, about 10 seconds in all.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // Only dialogs and frames have titles; other windows never match.
                String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
                if (w.isShowing() && title.equals(t)) return w;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + title);
    }

    /** A debugger's JDWP handshake on port, answered by the device's VM. */
    public static String jdwpHandshake(int port) throws Exception {
        try (Socket debugger = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // A reply must come within 10 seconds.
            debugger.setSoTimeout(10000);
            debugger.getOutputStream().write("JDWP-Handshake".getBytes());
            InputStream in = debugger.getInputStream();
            // A VM that accepts answers with the same 14 bytes. Fewer bytes come back if the
            // connection ends early.
            return new String(in.readNBytes(14));
        }
    }

}
