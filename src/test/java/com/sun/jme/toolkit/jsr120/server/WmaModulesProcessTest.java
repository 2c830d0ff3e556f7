package com.sun.jme.toolkit.jsr120.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device manager, wma-tool and payment console modules run as processes: the device
 * manager's WmaServer takes CBS on its configured port and routes SMS between the tools.
 */
class WmaModulesProcessTest {
    @TempDir File home;

    /**
     * Each module runs in a fresh JVM on this test's classpath. user.home and system.properties
     * point into the temporary home.
     */
    private ProcessBuilder process(String module, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home,
                "-Dmodules.dir=toolkit-lib/modules", "-Dsystem.properties=" + new File(home, "system.properties"),
                "-Dinit.module=object-server", "-Droot.object=ObjectServer", "-Dprocess=" + module,
                "com.sun.jme.toolkit.bootstrap.Container"));
        // Only the device manager starts with the object server as init module and root object.
        if (!module.equals("device-manager")) {
            cmd.removeAll(Arrays.asList("-Dinit.module=object-server", "-Droot.object=ObjectServer"));
        }
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd);
    }

    /**
     * Polls up to 300 × 100 ms, about 30 seconds. A missing file counts as empty, and the last
     * group is returned.
     */
    private static String waitFor(File log, Pattern pattern) throws Exception {
        for (int i = 0; i < 300; i++) {
            Matcher m = pattern.matcher(log.exists() ? new String(Files.readAllBytes(log.toPath())) : "");
            if (m.find()) {
                // Each pattern has one group, which is why plain phrases are wrapped in
                // parentheses.
                return m.group(m.groupCount());
            }
            Thread.sleep(100);
        }
        throw new AssertionError(pattern + " not in " + log);
    }

    /**
     * The port is released before return, so it is only free until someone else binds it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void deviceManagerRoutesBetweenToolProcesses() throws Exception {
        Properties settings = new Properties();
        // The shipped settings are copied with free CBS and HTTP ports, so the configured defaults
        // are not used.
        try (Reader in = new FileReader("toolkit-lib/modules/system.properties")) {
            settings.load(in);
        }
        int cbsPort = freePort();
        settings.setProperty("jsr120.cbs-server.port", String.valueOf(cbsPort));
        settings.setProperty("http.server.port", String.valueOf(freePort()));
        try (Writer out = new FileWriter(new File(home, "system.properties"))) {
            settings.store(out, null);
        }
        File dmLog = new File(home, "dm.log");
        File receiverOut = new File(home, "receiver.out");
        File receiverErr = new File(home, "receiver.err");
        File consoleOut = new File(home, "console.out");
        Process dm = process("device-manager").redirectErrorStream(true).redirectOutput(dmLog).start();
        Process receiver = null;
        Process console = null;
        String number = null;
        try {
            waitFor(dmLog, Pattern.compile("(WMA Server is started)"));
            receiver = process("wmatool", "receive", "-t", "10").redirectOutput(receiverOut)
                    .redirectError(receiverErr).start();
            // The receiver prints its allocated phone number on stderr.
            number = waitFor(receiverErr, Pattern.compile("phone number: (\\d+)"));
            console = process("payment-console").redirectOutput(consoleOut)
                    .redirectError(new File(home, "console.err")).start();
            waitFor(consoleOut, Pattern.compile("(Press <Enter> to exit)"));

            // A CBS request is UTF "CBS", UTF encoding, int port, int length, then the bytes. The
            // server replies with UTF "CBS_OK".
            try (Socket cbs = new Socket("localhost", cbsPort)) {
                cbs.setSoTimeout(10000);
                DataOutputStream request = new DataOutputStream(cbs.getOutputStream());
                request.writeUTF("CBS");
                request.writeUTF("gsm7bit");
                request.writeInt(6000);
                // This length of 5 is the byte count of "Alert".
                request.writeInt(5);
                request.write("Alert".getBytes());
                assertEquals("CBS_OK", new DataInputStream(cbs.getInputStream()).readUTF());
            }
            Process send = process("wmatool", "smssend", number, "5000", "Hello").redirectErrorStream(true).start();
            String sent = new String(send.getInputStream().readAllBytes());
            assertEquals(0, send.waitFor(), sent);
            // +5550000 is the payment console's number, as its output is checked for below.
            send = process("wmatool", "smssend", "+5550000", "0", "PAY 42").redirectErrorStream(true).start();
            send.getInputStream().readAllBytes();
            assertEquals(0, send.waitFor());
            // The missing path makes the server answer not found, which surfaces as
            // FileNotFoundException. The console logs the request.
            try (InputStream in = new URL("http://localhost:" + settings.getProperty("http.server.port")
                    + "/no-such.jpp").openStream()) {
                in.readAllBytes();
            } catch (java.io.FileNotFoundException expected) {
            }
            // The receiver ends on its own because of "-t 10" and must exit with 0.
            assertEquals(0, receiver.waitFor());
            // Enter ends the console, as its prompt says.
            console.getOutputStream().write('\n');
            console.getOutputStream().flush();
            assertEquals(0, console.waitFor());
        } finally {
            dm.destroy();
            // Either process stays null if startup failed before it was started.
            for (Process p : new Process[] {receiver, console}) {
                if (p != null) {
                    p.destroy();
                }
            }
            dm.waitFor();
        }
        String received = new String(Files.readAllBytes(receiverOut.toPath()));
        assertTrue(received.contains("To: sms://" + number + ":5000\n"), received);
        assertTrue(received.contains("Text: Hello") && received.contains("Text: Alert"), received);
        String printed = new String(Files.readAllBytes(consoleOut.toPath()));
        assertTrue(printed.contains("running on phone number +5550000") && printed.contains("PAY 42"), printed);
        assertTrue(printed.contains("GET /no-such.jpp") && printed.contains("Not found: /no-such.jpp"), printed);
    }
}
