package com.oracle.midp.ams.headless;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** Builds the demo suite (demo.jad, demo.jar) and runs the device runtime in the MIDP host as a process. */
public class AmsTestHost {
    public final Path dir;
    public final int port;
    private Process process;

    public AmsTestHost(Path dir) throws IOException {
        this.dir = dir;
        // This port was free a moment ago. The ServerSocket is closed before the host process
        // binds it.
        port = freePort();
        Manifest m = new Manifest();
        Attributes a = m.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("MIDlet-Name", "Demo");
        a.putValue("MIDlet-Vendor", "Acme");
        a.putValue("MIDlet-Version", "1.0");
        String[] midlets = {"Hello", "PipeServer", "PipeClient", "Worker"};
        for (int i = 0; i < midlets.length; i++) {
            // The value is "name, icon, class" with an empty icon. A nested class is named with
            // '$', its binary name.
            a.putValue("MIDlet-" + (i + 1), midlets[i] + ", , " + DemoMidlets.class.getName() + "$" + midlets[i]);
        }
        Path jar = dir.resolve("demo.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), m)) {
            // "" stands for DemoMidlets itself. Only these class files go into the jar, so each
            // MIDlet listed in the manifest needs an entry here.
            for (String c : new String[] {"", "$Hello", "$PipeServer", "$PipeClient", "$Worker"}) {
                String name = DemoMidlets.class.getName().replace('.', '/') + c + ".class";
                out.putNextEntry(new JarEntry(name));
                try (InputStream in = DemoMidlets.class.getResourceAsStream("/" + name)) {
                    in.transferTo(out);
                }
            }
        }
        StringBuilder jad = new StringBuilder();
        // The descriptor repeats every manifest attribute, Manifest-Version included.
        a.forEach((k, v) -> jad.append(k).append(": ").append(v).append('\n'));
        // MIDlet-Jar-Size has to equal the jar's byte count. HeadlessAmsTest builds bad.jad by
        // changing only this value.
        jad.append("MIDlet-Jar-URL: demo.jar\nMIDlet-Jar-Size: ").append(Files.size(jar)).append('\n');
        Files.writeString(dir.resolve("demo.jad"), jad);
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts HeadlessAms with its CLI on port, auto start without delay, the suite store in dir/appdb. */
    public void start(String... options) throws IOException {
        // Paths resolve against the working directory, which must hold the built target/ tree.
        String lib = new File("target/lib").getAbsolutePath();
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", new File("target/classes").getAbsolutePath() + File.pathSeparator + lib + "/microemulator-2.0.4.jar"
                        + File.pathSeparator + lib + "/*",
                "-Ddevicestub.lib=" + new File("target/native/libdevicestub.so").getAbsolutePath(),
                "-Dcom.oracle.midp.ams.headless.cli.activate=true",
                "-Dcom.oracle.midp.ams.headless.listening.port=" + port,
                "-Dcom.oracle.midp.ams.headless.autostart.delaytime=0",
                "-Dsuitestore.dir=" + dir.resolve("appdb")));
        // The options are JVM options, so they go before the main class.
        cmd.addAll(List.of(options));
        cmd.addAll(List.of("devicehost.DeviceHost", "--usesystemclassloader", HeadlessAms.class.getName()));
        // stderr is merged into host.log, which output() polls.
        process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("host.log").toFile()).start();
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // This waits for exit, so the caller can delete host.log or start again on the same port.
        process.waitFor();
    }

    /** Waits up to 20 s for the host's output to contain text. */
    public boolean output(String text) throws Exception {
        // 200 checks × 100 ms gives the 20 s limit. Each check rereads the whole file.
        for (int i = 0; i < 200; i++) {
            if (Files.readString(dir.resolve("host.log")).contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
