/*
 * Boots the container from the test module tree in two ways. In this JVM, BootTestBean keeps the
 * created beans and their lifecycle events in the static BEANS and EVENTS, which are inspected
 * after run returns. runContainer instead starts a separate JVM with -D options and checks only
 * its exit code and its merged output, kept in out. Each test writes settings.xml into the
 * temporary directory given as boot.data, where the .jaxb bean reads it and writes it back on
 * stop.
 */
package com.sun.jme.toolkit.bootstrap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deploys the module tree in src/test/resources/bootstrap-modules through the bootstrap Container. */
class ContainerBootTest {
    /**
     * The system properties the in-JVM test sets for the container; they are cleared after each
     * test so they do not reach later tests.
     */
    static final String[] PROPS = {"process", "main.class", "boot.home", "boot.data"};

    @TempDir Path tmp;

    @AfterEach
    void clear() {
        for (String p : PROPS) System.clearProperty(p);
    }

    static File modules() throws Exception {
        // Going through toURI decodes escaped characters, such as spaces, in the resource path.
        return new File(ContainerBootTest.class.getResource("/bootstrap-modules").toURI());
    }

    void writeSettings() throws Exception {
        // The .jaxb bean reads value from-file from here; on stop it writes the file back with a
        // count of 7.
        Files.writeString(tmp.resolve("settings.xml"), "<bootTestSettings><value>from-file</value></bootTestSettings>");
    }

    @Test
    void deploysModuleTreeAndRunsItsLifecycle() throws Exception {
        writeSettings();
        System.setProperty("process", "app");
        System.setProperty("main.class", BootTestBean.class.getName());
        // Used by ${...} expansion in the bean files, giving a.home the value /opt/boot/data.
        System.setProperty("boot.home", "/opt/boot");
        System.setProperty("boot.data", tmp.toString());
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Container container = new Container();
        try {
            container.setModulesDir(modules());
            container.initClassLoader(loader);
            assertEquals(3, container.run(new String[] {"x"}));
            assertThrows(IllegalArgumentException.class,
                    () -> container.newNamespace().startBatch("broken", System.getProperties()));
        } finally {
            // Restores the thread's context class loader whatever the container set it to, so
            // later tests run with the original one.
            Thread.currentThread().setContextClassLoader(loader);
        }
        Map<String, BootTestBean> beans = BootTestBean.BEANS;
        BootTestBean a = beans.get("a"), b = beans.get("b"), holder = beans.get("holder");
        // references, ?optional, ${...}, generic Map editor
        assertSame(b, a.ref);
        assertSame(b, a.maybe);
        assertNull(a.optional);
        assertEquals(new File("/opt/boot/data"), a.home);
        assertEquals(Map.of("w", 1, "h", 2), a.sizes);
        // .proto defaults from the imported module, .xml bean
        assertEquals(5, beans.get("w1").count);
        assertEquals("from-proto", beans.get("w1").title);
        assertNotNull(beans.get("x1"));
        // child beans: subdirectory with .parent-add-method and $parent, dotted file name
        assertEquals(List.of(beans.get("c1")), holder.children);
        assertSame(holder, beans.get("c1").ref);
        assertSame(beans.get("extra"), holder.extra);
        // I18N of the imported module overrides the bean file
        assertEquals("Localized", holder.title);
        // .jaxb: unmarshalled, set, marshalled back on stop
        assertEquals("from-file", beans.get("stopper").settings.value);
        assertTrue(Files.readString(tmp.resolve("settings.xml")).contains("<count>7</count>"));
        // main(Container, String[]) of main.class gets the container
        assertSame(container, BootTestBean.mainContainer);
        // create and start in dependency order, stop and destroy in reverse
        List<String> ab = new ArrayList<>(BootTestBean.EVENTS);
        // Keeps only the events of beans a and b, since the other beans record events too.
        ab.removeIf(e -> !e.startsWith("a:") && !e.startsWith("b:"));
        // a refers to b, so b is created and started first and stopped and destroyed last.
        assertEquals(Arrays.asList("b:create", "a:create", "b:start", "a:start",
                "a:stop", "b:stop", "a:destroy", "b:destroy"), ab);
    }

    @Test
    void processExitsWithReturnCodeOrFailsWithoutModulesDirOrProcess() throws Exception {
        writeSettings();
        // Backslashes are escape characters in a properties file, so Windows paths are written
        // with forward slashes; boot.sub is later expanded inside the user.system.properties
        // value.
        Path sys = Files.writeString(tmp.resolve("sys.properties"),
                "modules.dir=" + modules().getPath().replace("\\", "/") + "\nboot.sub=" + tmp.toString().replace("\\", "/")
                + "\nboot.home=/opt\nboot.data=" + tmp.toString().replace("\\", "/") + "\n");
        Files.writeString(tmp.resolve("user.properties"), "process=app\n");
        // process=app is given only in user.properties, so exit code 3 shows that both files were
        // read and ${boot.sub} was expanded.
        assertEquals(3, runContainer("-Dsystem.properties=" + sys, "-Duser.system.properties=${boot.sub}/user.properties"));
        // Without modules.dir the child JVM exits with 1 and prints the message; the next run
        // supplies modules.dir but leaves out process.
        assertEquals(1, runContainer("-Dprocess=app"));
        assertTrue(out.contains("Property modules.dir was not set!"));
        assertEquals(1, runContainer("-Dmodules.dir=" + modules()));
        assertTrue(out.contains("Property process was not set!"));
    }

    @Test
    void malformedJaxbFileFailsTheStartAndIsKept() throws Exception {
        Path settings = Files.writeString(tmp.resolve("settings.xml"), "<bootTestSettings><value>mine");
        // The truncated XML must stop the start; only a return code other than 3 is required.
        assertNotEquals(3, runContainer("-Dmodules.dir=" + modules(), "-Dprocess=app", "-Dboot.data=" + tmp, "-Dboot.home=/opt"));
        // The malformed file is left as written, not rewritten on the way down.
        assertEquals("<bootTestSettings><value>mine", Files.readString(settings));
    }

    @Test
    void valueWithADollarThatStartsNoPlaceholderIsKept() {
        Properties env = new Properties();
        env.setProperty("x", "1");
        // In a$b${x} $5 ${x, only ${x} becomes 1; $b, $5 and the unclosed ${x stay as written, and
        // the preemptive timeout fails the test if expansion does not return.
        assertEquals("a$b1 $5 ${x", assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> PropertyExpansionHelper.expandProperties("a$b${x} $5 ${x", env)));
    }

    /**
     * Output of the last runContainer call, read by the assertions that follow it.
     */
    String out;

    int runContainer(String... props) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(props));
        cmd.add(Container.class.getName());
        // stderr is merged into stdout, and the output is read to its end before waitFor, so the
        // child cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        out = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }
}
