// Stand-in for the device runtime's on-device tooling agent: serves the objects of odt.services over JME remoting to the toolkit connecting on odt.port.
package devicehost;

import com.sun.jme.remoting.DefaultNamedObjectRegistry;
import com.sun.jme.remoting.RemotingHandler;
import com.sun.midp.main.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public final class OdtAgent {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    private OdtAgent() {
    }

    /**
     * Listens when odt.port is set (0: any free port). When odt.notify.port is set too, it tells
     * the toolkit listening there on this machine its port, as one int. Each name of the comma-separated odt.services is served as
     * the one instance of the class odt.service.&lt;name&gt; names, through the skeleton of that
     * class's first interface.
     */
    public static void start() throws IOException {
        int port = Configuration.getIntProperty("odt.port", -1);
        if (port < 0) {
            return;
        }
        final ServerSocket server = new ServerSocket(port);
        int notifyPort = Configuration.getIntProperty("odt.notify.port", -1);
        if (notifyPort >= 0) {
            try (Socket notify = new Socket(InetAddress.getLoopbackAddress(), notifyPort)) {
                new DataOutputStream(notify.getOutputStream()).writeInt(server.getLocalPort());
            }
        }
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    serve(server.accept());
                }
            } catch (IOException ignore) {
            }
        }, "odt-agent");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void serve(Socket socket) throws IOException {
        DefaultNamedObjectRegistry registry = new DefaultNamedObjectRegistry();
        String names = Configuration.getProperty("odt.services");
        for (String name : names == null ? new String[0] : names.split(",")) {
            Object service = service(name.trim());
            registry.registerRemotableObject(name.trim(), service, service.getClass().getInterfaces()[0]);
        }
        RemotingHandler handler = RemotingHandler.createInstance(registry, new BufferedInputStream(socket.getInputStream()),
                new BufferedOutputStream(socket.getOutputStream()));
        new Thread(() -> {
            handler.executeDispatchingLoop();
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }, "odt-connection").start();
    }

    private static synchronized Object service(String name) {
        return SERVICES.computeIfAbsent(name, n -> {
            try {
                return Class.forName(Configuration.getProperty("odt.service." + n)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the service " + n, e);
            }
        });
    }
}
