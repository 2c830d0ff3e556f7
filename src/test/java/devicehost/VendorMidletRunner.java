package devicehost;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts a MIDlet in the MIDP host (DeviceHost, a JVM of its own) and returns the lines it printed up to its end (notifyDestroyed). */
public final class VendorMidletRunner {

    private VendorMidletRunner() {
    }

    /** @param jad the MIDlet's JAD properties, or null */
    public static String run(Class<?> midlet, String jad) throws Exception {
        // Uses the same java binary and class path as the running tests.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java", "-cp", System.getProperty("java.class.path"), DeviceHost.class.getName(),
                "--usesystemclassloader"));
        if (jad != null) {
            Path file = Files.createTempFile("midlet", ".jad");
            Files.writeString(file, jad);
            file.toFile().deleteOnExit();
            command.addAll(List.of("--propertiesjad", file.toString()));
        }
        command.add(midlet.getName());
        // Merges stderr into stdout so that one reader drains both.
        Process host = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Kills the host after 60 s so that readLine returns null instead of blocking forever.
        Thread limit = new Thread(() -> {
            try {
                host.waitFor(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // the host is destroyed below anyway
            }
            host.destroy();
        });
        // A daemon thread, so a watchdog that is still waiting does not keep the test JVM alive.
        limit.setDaemon(true);
        limit.start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(host.getInputStream()))) {
            // Stops at the first line containing destroyMIDletContext, and that line is not
            // returned.
            for (String line = lines.readLine(); line != null && !line.contains("destroyMIDletContext"); line = lines.readLine()) {
                out.append(line).append('\n');
            }
        }
        host.destroy();
        return out.toString();
    }
}
