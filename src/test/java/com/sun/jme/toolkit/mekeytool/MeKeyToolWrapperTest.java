package com.sun.jme.toolkit.mekeytool;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.ToolsTestKeystore;
import com.sun.midp.mekeytool.MEKeyTool;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test builds its own keystore in a fresh temporary directory; run() reads the keystore
 * field, so it must be set before the first run().
 */
class MeKeyToolWrapperTest {
    @TempDir File dir;
    /**
     * Starts at -1 so that reading 0 proves the wrapper wrote a code. The same counter is shared
     * by every run() of a test, so a check reads the code of the most recent run.
     */
    private final AtomicInteger returnCode = new AtomicInteger(-1);
    private File keystore;

    /** Runs the tool through the wrapper; gives stdout and stderr together. */
    private String run(String... args) throws Exception {
        MeKeyToolWrapper wrapper = new MeKeyToolWrapper();
        wrapper.setMeKeytoolImpl(new MEKeyTool());
        wrapper.setDefaultMeKeystore(new File(dir, "me/_main.ks").getPath());
        wrapper.setDefaultKeystore(keystore.getPath());
        wrapper.setArguments(new ArrayList<String>(Arrays.asList(args)));
        wrapper.setReturnCode(returnCode);
        wrapper.setShutdownLatch(new CountDownLatch(1));
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        // Must come after setOut: System.out is already the capture stream here, so stderr lands
        // in the same buffer, interleaved in write order.
        System.setErr(System.out);
        try {
            wrapper.start();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return bytes.toString();
    }

    @Test
    void importListAndDeleteAKey() throws Exception {
        keystore = ToolsTestKeystore.create(dir);
        run("import", "-alias", "signer", "-storepass", "secret", "-domain", "operator");
        assertEquals(0, returnCode.get());
        String listed = run("list");
        assertTrue(listed.startsWith("Key 1\n  Owner: CN=Test Signer\n"), listed);
        assertTrue(listed.contains("  Security domain: operator\n  Enabled: true"), listed);
        run("delete", "-owner", "CN=Test Signer");
        assertEquals("The ME key store holds no keys.\n", run("list"));
        assertEquals(0, returnCode.get());
    }
}
