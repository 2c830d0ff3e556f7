package com.sun.jme.toolkit.jsr120.tool.textui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jme.toolkit.wmatool.api.WMATool;
import com.sun.jme.toolkit.wmatool.impl.WMAToolImpl;
import com.sun.kvem.midp.io.j2se.wma.client.WmaTestConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WmaToolTextUiTest {

    /**
     * A counted-down latch after start means the command ran to completion synchronously. The exit
     * code is left in returnCode.
     */
    private static int run(WMATool tool, String... args) throws Exception {
        Main main = new Main();
        AtomicInteger returnCode = new AtomicInteger();
        CountDownLatch latch = new CountDownLatch(1);
        main.setArgs(Arrays.asList(args));
        main.setReturnCode(returnCode);
        main.setShutdownLatch(latch);
        main.setWmaTool(tool);
        main.create();
        main.start();
        assertEquals(0, latch.getCount());
        return returnCode.get();
    }

    @Test
    void sendsSmsAndMmsToListeningReceiver(@TempDir Path dir) throws Exception {
        WmaTestConnection dm = new WmaTestConnection();
        WMAToolImpl receiver = dm.startTool(null);
        WMAToolImpl sender = dm.startTool(null);
        String number = receiver.getPhoneNumber();
        byte[] binary = {1, 2, 3, (byte) 0xff};
        Path binFile = Files.write(dir.resolve("data.bin"), binary);
        Path png = Files.write(dir.resolve("duke.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Path out = Files.createDirectory(dir.resolve("out"));

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // UTF-8 keeps the euro sign and Cyrillic intact; the output is read back as UTF-8 below.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Thread receive = new Thread(() -> {
                try {
                    run(receiver, "receive", "-t", "3", "-o", out.toString());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            receive.start();
            // This gives the receiver a head start to listen before the first send.
            Thread.sleep(500);
            // The euro sign and braces still go as GSM7BIT, while Cyrillic text goes as UCS2; both
            // are checked below.
            assertEquals(0, run(sender, "smssend", number, "5000", "Price 5€ {ok}"));
            assertEquals(0, run(sender, "smssend", number, "5001", "Жук"));
            // A binary payload from a file is saved by the receiver as sms1.bin in the output
            // directory.
            assertEquals(0, run(sender, "smssend", number, "5002", "-f", binFile.toString()));
            assertEquals(0, run(sender, "mmssend", "app", "Greeting", "-to", number,
                    "-part", "text=Hi there", "-part", "file=" + png + File.pathSeparator + "mimeType=image/png"));
            receive.join();
        } finally {
            System.setOut(stdout);
            dm.wmaServer.stop();
        }
        String text = printed.toString("UTF-8");
        assertTrue(text.contains("To: sms://" + number + ":5000"), text);
        assertTrue(text.contains("Encoding: GSM7BIT\n  Text: Price 5€ {ok}"), text);
        assertTrue(text.contains("Encoding: UCS2\n  Text: Жук"), text);
        assertTrue(text.contains("Subject: Greeting") && text.contains("Text: Hi there"), text);
        assertArrayEquals(binary, Files.readAllBytes(out.resolve("sms1.bin")));
        assertArrayEquals(Files.readAllBytes(png), Files.readAllBytes(out.resolve("duke.png")));
    }

    @Test
    void usageErrorsExitWithOne() throws Exception {
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            // Each case fails on its arguments before the tool is used, so a null tool suffices.
            assertEquals(1, run(null));
            assertEquals(1, run(null, "smssend", "123456789", "5000"));
            assertEquals(1, run(null, "smssend", "123456789", "port", "text"));
            assertEquals(1, run(null, "mmssend", "app", "subject", "-part", "text=x"));
            assertEquals(1, run(null, "receive", "-t"));
        } finally {
            System.setErr(stderr);
        }
        String text = printed.toString();
        assertTrue(text.contains("Usage: wma-tool <command>"), text);
        assertTrue(text.contains("Missing arguments\nUsage:"), text);
        assertTrue(text.contains("Wrong port number format"), text);
        assertTrue(text.contains("Missing at least one recipient"), text);
        assertTrue(text.contains("Missing argument for -t"), text);
    }
}
