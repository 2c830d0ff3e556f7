package com.sun.jme.toolkit.aut;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.environment.WorkdirHelper;
import com.sun.jme.toolkit.tray.TrayIconManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: the update check asks the configured address with the generated id and its agent, and reports what it finds. */
class UpdateCenterTest {

    private final BlockingQueue<String> shown = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> asked = new LinkedBlockingQueue<>();

    /** Runs the bean as the device manager configures it, in a fresh home, and returns its timestamp file. */
    private Path check(Path home, String url) throws Exception {
        String userHome = System.getProperty("user.home");
        // user.home is swapped for a fresh home and restored in finally, so each check starts
        // without an earlier id or timestamp.
        System.setProperty("user.home", home.toString());
        try {
            WorkdirHelper workdir = new WorkdirHelper();
            workdir.setApplicationDataDirectory(".jme-toolkit");
            workdir.setToolkitsDirectory("toolkits");
            workdir.setReleaseDirectory("1.0");
            workdir.setWorkDirectory("work");
            // The work directory is built from the helper's settings above and created in advance.
            Path dir = Files.createDirectories(home.resolve(".jme-toolkit/toolkits/1.0/work"));
            UpdateCenter center = new UpdateCenter();
            center.setUrl(url);
            center.setVersion("1.0");
            center.setUpdateTimeout(500);
            center.setWorkdirHelper(workdir);
            center.setTrayIconManager(new TrayIconManager() {
                public void showMessage(String caption, String text) {
                    shown.add(caption + "|" + text);
                }
            });
            center.create();
            center.run();
            center.stop();
            // This file holds the generated id, which the test compares with the one sent in the
            // request.
            return dir.resolve(".stmp");
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    void reportsANewerVersionOrNoneAndSurvivesAnUnreachableAddress(@TempDir Path home) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String[] latest = {"2.0"};
        server.createContext("/update", x -> {
            asked.add(x.getRequestURI().getQuery() + "|" + x.getRequestHeaders().getFirst("User-Agent"));
            // The body gives the latest version and download address as version-linux and
            // url-linux lines.
            byte[] body = ("version-linux=" + latest[0] + "\nurl-linux=http://127.0.0.1/get\n").getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            // The two %s placeholders take the id and the version in that order, giving for
            // example uid=<id>&version=1.0.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update?uid=%s&version=%s";
            Path stamp = check(home.resolve("a"), url);
            String[] request = asked.poll(5, TimeUnit.SECONDS).split("\\|");
            String uid = Files.readString(stamp).trim();
            assertTrue(Utils.isUIDValid(uid), uid);
            assertEquals("uid=" + uid + "&version=1.0", request[0]);
            // The agent is "sjwtk/" followed by the OS name with spaces replaced by '+'.
            assertTrue(request[1].startsWith("sjwtk/" + System.getProperty("os.name").replace(' ', '+')), request[1]);
            // The message is shown as caption|text; the text is the newer version, a newline, then
            // the address.
            assertEquals("Latest Linux version available.|2.0\nhttp://127.0.0.1/get", shown.poll(5, TimeUnit.SECONDS));

            // A latest version equal to the current 1.0 is still requested but shows no message.
            latest[0] = "1.0";
            check(home.resolve("b"), url);
            assertNotNull(asked.poll(5, TimeUnit.SECONDS));
            assertTrue(shown.isEmpty());
        } finally {
            server.stop(0);
        }
        // The port of a closed server socket has no listener, so the connection is refused. The
        // check must not throw and must show nothing.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        check(home.resolve("c"), "http://127.0.0.1:" + closed + "/update?uid=%s&version=%s");
        assertTrue(shown.isEmpty());
    }
}
