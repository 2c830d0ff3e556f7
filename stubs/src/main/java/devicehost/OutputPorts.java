// Stand-in for the VM's -stdoutport/-stderrport options: the device's System.out and System.err go on as before and also to every client connected to those ports of this machine; -classpath is kept for the CDC applications.
package devicehost;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OutputPorts extends OutputStream {

    private final OutputStream local;
    private final List<OutputStream> clients = new CopyOnWriteArrayList<OutputStream>();

    private OutputPorts(OutputStream local) {
        this.local = local;
    }

    /** Serves the ports named by -stdoutport and -stderrport; returns the other arguments. */
    public static String[] serve(String[] args) throws IOException {
        List<String> rest = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-stdoutport") && i + 1 < args.length) {
                System.setOut(new PrintStream(listen(Integer.parseInt(args[++i]), System.out), true));
            } else if (args[i].equals("-stderrport") && i + 1 < args.length) {
                System.setErr(new PrintStream(listen(Integer.parseInt(args[++i]), System.err), true));
            } else {
                if (args[i].equals("-classpath") && i + 1 < args.length) {
                    System.setProperty(CdcApplications.CLASS_PATH, args[i + 1]);
                }
                rest.add(args[i]);
            }
        }
        return rest.toArray(new String[rest.size()]);
    }

    private static OutputPorts listen(int port, OutputStream local) throws IOException {
        final OutputPorts out = new OutputPorts(local);
        final ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket client = server.accept();
                        out.clients.add(client.getOutputStream());
                    }
                } catch (IOException e) {
                    // no more clients
                }
            }
        }, "Output port " + port);
        acceptor.setDaemon(true);
        acceptor.start();
        return out;
    }

    public synchronized void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public synchronized void write(byte[] b, int off, int len) throws IOException {
        local.write(b, off, len);
        for (OutputStream client : clients) {
            try {
                client.write(b, off, len);
            } catch (IOException e) {
                clients.remove(client);
            }
        }
    }

    public synchronized void flush() throws IOException {
        local.flush();
        for (OutputStream client : clients) {
            try {
                client.flush();
            } catch (IOException e) {
                clients.remove(client);
            }
        }
    }
}
