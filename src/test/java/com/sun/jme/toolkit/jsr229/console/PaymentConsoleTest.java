package com.sun.jme.toolkit.jsr229.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.impl.WMAToolImpl;
import com.sun.kvem.midp.io.j2se.wma.client.WmaTestConnection;
import com.sun.kvem.tools.http.HttpServer;
import com.sun.kvem.tools.http.ServerConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PaymentConsoleTest {

    @Test
    void printsSmsAndJppTraffic(@TempDir Path dir) throws Exception {
        // Only files ending in .jpp should reach the console output; index.txt is served too, so
        // the last assertion can tell the two apart.
        Files.writeString(dir.resolve("game.jpp"), "Pay-Version: 1.0\n");
        Files.writeString(dir.resolve("index.txt"), "other\n");
        // The URLs below take the port from getPort, not from this configuration.
        HttpServer http = new HttpServer(new ServerConfiguration(0, dir.toFile(), "localhost"));
        // Waits at most 2 seconds on the server's monitor before the first request; the wait ends
        // early only if the server notifies on that monitor.
        synchronized (http) {
            http.start();
            http.wait(2000);
        }
        WmaTestConnection dm = new WmaTestConnection();
        // The console gets only the connection, the tool and the print stream, so the HTTP traffic
        // it prints must come from the server it finds here.
        dm.objects.put("HttpServer", http);
        WMAToolImpl consoleTool = dm.startTool("+5550000");
        WMAToolImpl phone = dm.startTool(null);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PaymentConsole console = new PaymentConsole();
        console.setDeviceManagerConnection(dm);
        console.setWmaTool(consoleTool);
        console.setPrintStream(new PrintStream(printed, true));
        try {
            console.start();
            SMS sms = phone.createSMS();
            sms.setDestinationPhoneNumber("+5550000");
            sms.setTextData("PAY 42");
            phone.sendMessage(sms);
            for (String file : new String[] {"game.jpp", "index.txt", "missing.jpp"}) {
                // A 404 surfaces from openStream as FileNotFoundException, which is expected for
                // missing.jpp.
                try (InputStream in = new URL("http://localhost:" + http.getPort() + "/" + file).openStream()) {
                    in.readAllBytes();
                } catch (java.io.FileNotFoundException expected) {
                }
            }
            // SMS delivery is asynchronous, so this polls up to 5 seconds (50 × 100 ms) for the
            // text; the HTTP requests above have already completed.
            for (int i = 0; i < 50 && !printed.toString().contains("PAY 42"); i++) {
                Thread.sleep(100);
            }
            // a second console cannot get the number that the first holds
            PaymentConsole second = new PaymentConsole();
            second.setDeviceManagerConnection(dm);
            second.setWmaTool(dm.startTool("+5550000"));
            second.setPrintStream(new PrintStream(printed, true));
            assertThrows(IllegalStateException.class, second::start);
        } finally {
            // Runs even when an assertion fails, so no tool, server or WMA server outlives the
            // test.
            console.stop();
            http.stopServing();
            dm.wmaServer.stop();
        }
        String text = printed.toString();
        assertTrue(text.contains("+5550000") && text.contains("PAY 42"), text);
        assertTrue(text.contains("GET /game.jpp HTTP/1.1") && text.contains("Content-location: /game.jpp"), text);
        assertTrue(text.contains("GET /missing.jpp") && text.contains("Not found: /missing.jpp"), text);
        assertFalse(text.contains("index.txt"), text);
    }

    @Test
    void servesNoFileOfASiblingDirectoryWhoseNameBeginsWithTheDocBase(@TempDir Path dir) throws Exception {
        Path docs = Files.createDirectory(dir.resolve("docs"));
        Files.writeString(Files.createDirectory(dir.resolve("docs2")).resolve("secret.txt"), "secret\n");
        HttpServer http = new HttpServer(new ServerConfiguration(0, docs.toFile(), "localhost"));
        synchronized (http) {
            http.start();
            http.wait(2000);
        }
        try {
            // docs2 begins with the name docs, so a string-prefix check alone would accept the
            // resolved path; the server must answer 404.
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + http.getPort()
                    + "/../docs2/secret.txt").openConnection();
            assertEquals(404, c.getResponseCode());
        } finally {
            http.stopServing();
        }
    }
}
