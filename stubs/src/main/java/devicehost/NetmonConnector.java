// Stand-in for the device's network monitor hooks: the host's http:, https: and socket: connections report their traffic as network monitor events (VmProfiler.netmon).
package devicehost;

import com.sun.jme.services.profiler.NetworkMonitorEvent;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorImpl;

/**
 * Event codes as the toolkit's NetworkMonitorEventTask reads them. An HTTP exchange is two
 * streams of one group: the request (client to server) and the response (server to client), each
 * its status line, headers, an empty line and the body. A socket is one connection in its
 * Connector mode.
 */
public class NetmonConnector extends ConnectorImpl {

    private static final byte HTTP = 0, HTTPS = 1, SOCKET = 4;
    private static final byte NEW_STREAM = 0, WRITE_BUFFER = 1, READ_BUFFER = 3, CLOSE = 4, SET_OPTION = 5;
    private static final AtomicLong GROUPS = new AtomicLong();

    static void install() {
        NetmonConnector connector = new NetmonConnector();
        for (String scheme : new String[] {"http", "https", "socket"}) {
            ImplFactory.registerGCF(scheme, connector);
        }
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = super.open(name, mode, timeouts);
        if (connection instanceof HttpConnection) {
            byte type = name.startsWith("https:") ? HTTPS : HTTP;
            long group = GROUPS.incrementAndGet();
            return wrap(connection, new Http((HttpConnection) connection, type, open(type, name, 0, group),
                    open(type, name, 1, group)));
        }
        if (connection instanceof SocketConnection) {
            return wrap(connection, new Socket(connection, open(SOCKET, name, mode, GROUPS.incrementAndGet())));
        }
        return connection;
    }

    private static Connection wrap(Connection connection, InvocationHandler handler) {
        return (Connection) Proxy.newProxyInstance(NetmonConnector.class.getClassLoader(),
                connection.getClass().getInterfaces(), handler);
    }

    private static int open(byte type, String url, int param, long group) {
        NetworkMonitorEvent e = event(type, NEW_STREAM, -1);
        e.setStringParam1(url);
        e.setIntParam1(param);
        e.setLongParam1(group);
        return VmProfiler.netmon(e);
    }

    private static NetworkMonitorEvent event(byte type, byte command, int md) {
        NetworkMonitorEvent e = new NetworkMonitorEvent();
        e.setConnectionType(type);
        e.setCommandType(command);
        e.setMessageDescriptor(md);
        return e;
    }

    static void data(byte type, byte command, int md, byte[] b, int off, int len) {
        if (len > 0) {
            NetworkMonitorEvent e = event(type, command, md);
            byte[] copy = new byte[len];
            System.arraycopy(b, off, copy, 0, len);
            e.setBuffer(copy);
            e.setIntParam2(len);
            VmProfiler.netmon(e);
        }
    }

    static void close(byte type, int md) {
        VmProfiler.netmon(event(type, CLOSE, md));
    }

    static InputStream in(InputStream in, final byte type, final int md) {
        return new FilterInputStream(in) {
            public int read() throws IOException {
                int b = super.read();
                data(type, READ_BUFFER, md, new byte[] {(byte) b}, 0, b < 0 ? 0 : 1);
                return b;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                data(type, READ_BUFFER, md, b, off, n);
                return n;
            }
        };
    }

    static OutputStream out(OutputStream out, final byte type, final int md) {
        return new FilterOutputStream(out) {
            public void write(int b) throws IOException {
                super.out.write(b);
                data(type, WRITE_BUFFER, md, new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                super.out.write(b, off, len);
                data(type, WRITE_BUFFER, md, b, off, len);
            }
        };
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The streams of an HTTP connection: the request head goes out before its body, the response head before its body. */
    private static final class Http implements InvocationHandler {
        private final HttpConnection connection;
        private final byte type;
        private final int request;
        private final int response;
        private final Map<String, String> properties = new LinkedHashMap<>();
        private boolean requestSent;
        private boolean responseRead;

        Http(HttpConnection connection, byte type, int request, int response) {
            this.connection = connection;
            this.type = type;
            this.request = request;
            this.response = response;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("setRequestProperty")) {
                properties.put((String) args[0], (String) args[1]);
            } else if (name.equals("close")) {
                close(type, request);
                close(type, response);
            } else if (name.startsWith("openOutputStream") || name.startsWith("openDataOutputStream")) {
                sendRequest();
                OutputStream out = out(connection.openOutputStream(), type, request);
                return name.startsWith("openData") ? new java.io.DataOutputStream(out) : out;
            } else if (!name.startsWith("get") || name.startsWith("getResponse") || name.startsWith("getHeader")
                    || name.equals("getLength") || name.equals("getType") || name.equals("getEncoding")
                    || name.equals("getDate") || name.equals("getExpiration") || name.equals("getLastModified")) {
                if (!name.startsWith("set")) {
                    sendRequest();
                    readResponse();
                }
                if (name.startsWith("openInputStream") || name.startsWith("openDataInputStream")) {
                    InputStream in = in(connection.openInputStream(), type, response);
                    return name.startsWith("openData") ? new java.io.DataInputStream(in) : in;
                }
            }
            return call(connection, method, args);
        }

        private void sendRequest() {
            if (!requestSent) {
                requestSent = true;
                StringBuilder head = new StringBuilder(connection.getRequestMethod()).append(' ')
                        .append(connection.getFile() == null ? "/" : connection.getFile()).append(" HTTP/1.1\r\nHost: ")
                        .append(connection.getHost()).append("\r\n");
                properties.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
                byte[] bytes = head.append("\r\n").toString().getBytes();
                data(type, WRITE_BUFFER, request, bytes, 0, bytes.length);
            }
        }

        private void readResponse() throws IOException {
            if (!responseRead) {
                responseRead = true;
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(connection.getResponseCode()).append(' ')
                        .append(connection.getResponseMessage()).append("\r\n");
                for (int i = 0; connection.getHeaderFieldKey(i) != null; i++) {
                    head.append(connection.getHeaderFieldKey(i)).append(": ").append(connection.getHeaderField(i)).append("\r\n");
                }
                byte[] bytes = head.append("\r\n").toString().getBytes();
                data(type, READ_BUFFER, response, bytes, 0, bytes.length);
            }
        }
    }

    /** A socket: what the device writes and reads, the options it sets. */
    private static final class Socket implements InvocationHandler {
        private final Connection connection;
        private final int md;

        Socket(Connection connection, int md) {
            this.connection = connection;
            this.md = md;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = call(connection, method, args);
            String name = method.getName();
            if (name.equals("openInputStream")) {
                return in((InputStream) result, SOCKET, md);
            } else if (name.equals("openDataInputStream")) {
                return new java.io.DataInputStream(in((InputStream) result, SOCKET, md));
            } else if (name.equals("openOutputStream")) {
                return out((OutputStream) result, SOCKET, md);
            } else if (name.equals("openDataOutputStream")) {
                return new java.io.DataOutputStream(out((OutputStream) result, SOCKET, md));
            } else if (name.equals("setSocketOption")) {
                NetworkMonitorEvent e = event(SOCKET, SET_OPTION, md);
                e.setIntParam1(((Byte) args[0]).intValue());
                e.setIntParam2((Integer) args[1]);
                VmProfiler.netmon(e);
            } else if (name.equals("close")) {
                close(SOCKET, md);
            }
            return result;
        }
    }
}
