package com.sun.jme.toolkit.jsr238.tool.resourcesmanager.cli;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcesManagerMainTest {
    @TempDir File dir;

    /**
     * Runs one command. System.out is swapped only for the duration of start and restored even if
     * start throws.
     */
    private String run(String... args) throws Exception {
        Main main = new Main();
        main.setArguments(new ArrayList<String>(Arrays.asList(args)));
        CountDownLatch latch = new CountDownLatch(1);
        main.setShutdownLatch(latch);
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            main.start();
        } finally {
            System.setOut(out);
        }
        // Main must have counted its shutdown latch down before start returned.
        assertEquals(0, latch.getCount());
        // Decoded as UTF-8 so non-ASCII text such as "Ahoj světe" compares exactly.
        return bytes.toString("UTF-8");
    }

    private String metafile() throws Exception {
        // The metafile for bundle common lists its locales, separated by spaces, with global
        // standing for no locale.
        return new String(Files.readAllBytes(new File(dir, "global/_common").toPath()), "UTF-8");
    }

    @Test
    void addListAndDeleteGlobalAndLocaleResources() throws Exception {
        String path = dir.getPath();
        File image = new File(dir, "logo.bin");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        run("add", "-path", path, "-bundle", "common", "-id", "1", "-type", "string", "Hello");
        run("add", "-path", path, "-locale", "cs-CZ", "-bundle", "common", "-id", "200", "-type", "string", "Ahoj světe");
        run("add", "-path", path, "-locale", "cs-CZ", "-bundle", "common", "-id", "7", "-type", "binary", image.getPath());
        assertEquals("global cs-CZ", metafile());
        byte[] global = Files.readAllBytes(new File(dir, "global/common.res").toPath());
        assertArrayEquals(new byte[] {(byte) 0xEE, 'M', 'R', 'C', 0, 0, 0, 16, 0, 0, 0, 1, 1, 0, 0, 24, 0, 0, 0, 0, 0, 0, 0, 29,
                'H', 'e', 'l', 'l', 'o'}, global);
        // Ids list in numeric order: 7 comes before 200, although 200 was added first and sorts
        // first as text.
        assertEquals("\n.\n\n\tcommon\n\t\t1 string \"Hello\"\n\ncs-CZ\n\n\tcommon\n\t\t7 binary (3 bytes)\n"
                + "\t\t200 string \"Ahoj světe\"\n", run("list", "-path", path));

        run("delete", "-path", path, "-locale", "cs-CZ", "-bundle", "common", "-id", "200");
        // Deleting the whole global bundle removes common.res and drops global from the metafile,
        // leaving only cs-CZ.
        run("delete", "-path", path, "-bundle", "common");
        assertFalse(new File(dir, "global/common.res").exists());
        assertEquals("cs-CZ", metafile());
        assertEquals("\ncs-CZ\n\n\tcommon\n\t\t7 binary (3 bytes)\n", run("list", "-path", path, "-locale", "cs-CZ"));
    }

    @Test
    void badLocaleMissingFileAndMissingBundleAreRefused() throws Exception {
        String path = dir.getPath();
        // An invalid locale is refused before anything is written.
        assertEquals("Invalid locale:EN\n", run("add", "-path", path, "-locale", "EN", "-bundle", "b", "-id", "1", "-type", "string", "x"));
        assertFalse(new File(dir, "global/EN").exists());
        assertTrue(run("add", "-path", path, "-bundle", "b", "-id", "1", "-type", "binary", "no-such.bin").contains("no-such.bin"));
        assertEquals("Given resource bundle doesn't exist!\n", run("delete", "-path", path, "-bundle", "other"));
        assertTrue(run("help").contains("resourcesmanager is a utility"));
    }
}
