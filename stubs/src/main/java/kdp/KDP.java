// Stand-in for the VM debug proxy: the device runtime here is a JVM that speaks JDWP itself, so the proxy relays the debugger's connections from the JDWP port to the VM's debug port.
package kdp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class KDP {
    private String kvmHost = "127.0.0.1";
    private int jdwpPort = -1;
    private int kdwpPort = -1;
    private String workdir;
    /**
     * The stub stores the classpath (and the workdir) but never reads it, whereas the CLDC debug
     * proxy reads class files from its classpath to answer the debugger.
     */
    private String kvmClasspath;
    private final List<String> applications = new ArrayList<String>();
    private ServerSocket server;

    public void setKvmHost(String kvmHost) {
        this.kvmHost = kvmHost;
    }

    public void setJdwpPort(int jdwpPort) {
        this.jdwpPort = jdwpPort;
    }

    public void setKdwpPort(int kdwpPort) {
        this.kdwpPort = kdwpPort;
    }

    public void setWorkdir(String workdir) {
        this.workdir = workdir;
    }

    public void setKVMClasspath(String kvmClasspath) {
        this.kvmClasspath = kvmClasspath;
    }

    /** Records an application whose classes the debugger may ask for; returns its id. */
    public synchronized int addApplication(String url) {
        applications.add(url);
        return applications.size() - 1;
    }

    public synchronized void removeApplication(int id) {
        if (id >= 0 && id < applications.size()) {
            applications.set(id, null);
        }
    }

    /** Listens on the JDWP port when both ports are set; each debugger connection is relayed to kvmHost:kdwpPort. */
    public synchronized void start() throws IOException {
        if (jdwpPort < 0 || kdwpPort < 0 || server != null) {
            return;
        }
        server = new ServerSocket(jdwpPort, 1, InetAddress.getLoopbackAddress());
        final ServerSocket listening = server;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket debugger = listening.accept();
                        Socket vm;
                        try {
                            vm = new Socket(kvmHost, kdwpPort);
                        } catch (IOException e) {
                            debugger.close();
                            continue;
                        }
                        relay(debugger, vm);
                        relay(vm, debugger);
                    }
                } catch (IOException closed) {
                }
            }
        }, "KDP " + jdwpPort);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    private static void relay(final Socket from, final Socket to) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        from.close();
                        to.close();
                    } catch (IOException e) {
                    }
                }
            }
        }, "KDP relay");
        t.setDaemon(true);
        t.start();
    }
}
