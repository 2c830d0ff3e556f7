package com.sun.jme.toolkit;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tool modules of toolkit-lib/modules, each started as its own process through the Container. */
class ToolModulesContainerTest {
    @TempDir File dir;
    private String output;

    private int runTool(String process, String... args) throws Exception {
        // The child JVM uses the same java and class path. user.home points at the temporary
        // directory, so tool files such as the keystore are looked up and written there.
        List<String> cmd = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dmodules.dir=toolkit-lib/modules", "-Dprocess=" + process,
                "-Duser.home=" + dir, "com.sun.jme.toolkit.bootstrap.Container"));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout and read in full before waitFor, so error messages are
        // captured and a full pipe cannot stall the child.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        output = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }

    @Test
    void jadtoolMekeytoolAndResourcesManagerRunAsProcesses() throws Exception {
        File jad = new File(dir, "app.jad");
        Files.write(jad.toPath(), "MIDlet-Name: App\n".getBytes());
        assertEquals(0, runTool("jadtool", "showcert", "-jad", jad.getPath()));
        assertTrue(output.contains("The JAD holds no certificates."), output);

        // There is no .keystore in the temporary home, so mekeytool exits with 1 and names the
        // path.
        assertEquals(1, runTool("mekeytool", "import", "-alias", "signer"));
        assertTrue(output.contains("mekeytool: keystore " + new File(dir, ".keystore") + " does not exist"), output);

        assertEquals(0, runTool("resourcesmanager", "add", "-path", dir.getPath(), "-locale", "de-DE", "-bundle", "b", "-id", "3",
                "-type", "string", "Hallo"));
        // The resource lands at <path>/global/<locale>/<bundle>.res.
        assertTrue(new File(dir, "global/de-DE/b.res").isFile());
    }
}
