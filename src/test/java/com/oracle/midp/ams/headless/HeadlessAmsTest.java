package com.oracle.midp.ams.headless;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 2 and the pipe of job 4: HeadlessAms in the MIDP host, driven through its TCP shell. */
class HeadlessAmsTest {

    private static String cli(AmsTestHost host, String commands) throws Exception {
        // This retries for about 10 s (101 tries, 100 ms apart) while the host is still starting
        // to listen.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("localhost", host.port)) {
                // "exit" ends the session, so the host closes the socket and readAllBytes returns.
                // The newlines trigger autoflush.
                new PrintStream(s.getOutputStream(), true).print(commands + "\nexit\n");
                return new String(s.getInputStream().readAllBytes());
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    void shellInstallsRunsAndRemovesSuites(@TempDir Path dir) throws Exception {
        AmsTestHost host = new AmsTestHost(dir);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", x -> {
            // Files in dir are served by their path, such as /demo.jad and the demo.jar it names.
            byte[] body = Files.readAllBytes(dir.resolve(x.getRequestURI().getPath().substring(1)));
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        // bad.jad matches demo.jad except for a declared JAR size of 1, so installing it fails the
        // size check.
        Files.writeString(dir.resolve("bad.jad"), Files.readString(dir.resolve("demo.jad")).replaceAll("Jar-Size: \\d+", "Jar-Size: 1"));
        host.start();
        try {
            String url = "http://localhost:" + http.getAddress().getPort() + "/demo.jad";
            String out = cli(host, "help\nams-install " + url + "\nams-install " + dir.resolve("bad.jad")
                    + "\nams-list\nams-run 1\nams-run 9");
            // ams-run answers before the MIDlet prints, so this waits for the host's output.
            assertTrue(host.output("startApp Demo"), out);
            // ams-setup here marks suite 1 for the auto start checked after the restart below.
            out += cli(host, "ams-sysmenu\nams-stop 1\nams-setup 1 autostart on\nbogus\nams-log wdog"
                    + "\nams-run-priority 1 " + DemoMidlets.class.getName() + "$Hello 3");
            assertTrue(out.contains("<<ams-install,Usage: ams-install"), out);
            assertTrue(out.contains("<<ams-install,OK,1,Demo"), out);
            assertTrue(out.contains("<<ams-install,FAIL,Demo: JAR size"), out);
            // Shell lines end in CRLF. The list line comes before its OK summary.
            assertTrue(out.contains("<<ams-list,1,Demo,Acme,1.0\r\n<<ams-list,OK,1 suites"), out);
            assertTrue(out.contains("<<ams-run,OK,started"), out);
            assertTrue(out.contains("<<ams-run,FAIL,suite not found: 9"), out);
            assertTrue(out.contains("<<ams-sysmenu,1," + DemoMidlets.class.getName() + "$Hello,running,foreground"), out);
            assertTrue(out.contains("<<ams-stop,OK,stopped") && host.output("destroyApp Demo"), out);
            assertTrue(out.contains("Unknown command: bogus"), out);
            assertTrue(out.contains("<<ams-log,OK,Normal restart"), out);
            assertTrue(out.contains("<<ams-run-priority,OK,started " + DemoMidlets.class.getName() + "$Hello priority 3"), out);

            // job 1: the suite marked for auto start runs when the AMS starts again
            host.stop();
            // Deleting the log means output() sees only lines from the new process.
            Files.delete(dir.resolve("host.log"));
            host.start();
            assertTrue(host.output("startApp Demo"));

            // job 4: a pipe between two MIDlets
            out = cli(host, "ams-run 1 " + DemoMidlets.class.getName() + "$PipeServer");
            // The client connects only once, so the server must be listening first.
            assertTrue(host.output("pipe server open"), out);
            cli(host, "ams-run 1 " + DemoMidlets.class.getName() + "$PipeClient");
            assertTrue(host.output("pipe client got ack:hello"));

            out = cli(host, "ams-remove 1\nams-list\nams-info 1");
            // After removal the id is gone, and ams-info fails the same way as a suite that was
            // never there.
            assertTrue(out.contains("<<ams-remove,OK,removed 1\r\n<<ams-list,OK,0 suites\r\n<<ams-info,FAIL,suite not found: 1"), out);
        } finally {
            host.stop();
            http.stop(0);
        }
    }
}
