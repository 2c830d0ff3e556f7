// Stand-in for the VM's side of the emulator link (com.sun.kvem.Lime on lime.port): takes the emulator's events and calls the emulator's device bridges.
package devicehost;

import com.sun.kvem.midp.EventBridge;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

public final class EmulatorLink {

    private static final ThreadLocal<Socket> CALLS = new ThreadLocal<Socket>();

    private EmulatorLink() {
    }

    /** True when the device runs in an emulator. */
    public static boolean isLinked() {
        return System.getProperty("lime.port") != null;
    }

    /**
     * Calls a public static method of the emulator (int, long, boolean, byte[], int[] and String
     * arguments and results); each thread has a connection of its own.
     */
    public static Object call(String className, String method, Object... args) {
        try {
            Socket socket = CALLS.get();
            if (socket == null) {
                socket = connect('C');
                CALLS.set(socket);
            }
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            out.writeUTF(className);
            out.writeUTF(method);
            out.writeInt(args.length);
            for (Object a : args) {
                write(a, out);
            }
            out.flush();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            char tag = (char) in.readByte();
            switch (tag) {
                case 'V': return null;
                case 'I': return in.readInt();
                case 'J': return in.readLong();
                case 'Z': return in.readBoolean();
                case 'S': return in.readUTF();
                case 'B': {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    return b;
                }
                case '[': {
                    int[] a = new int[in.readInt()];
                    for (int i = 0; i < a.length; i++) {
                        a[i] = in.readInt();
                    }
                    return a;
                }
                default: throw new IllegalStateException(className + "." + method + ": " + in.readUTF());
            }
        } catch (IOException e) {
            CALLS.remove();
            throw new IllegalStateException("The emulator link is closed", e);
        }
    }

    /**
     * Starts the device runtime (same arguments as DeviceHost). Linked to an emulator, it first
     * takes the emulator's events: the device exits on a shutdown event (or when the link closes)
     * and prints the others.
     */
    public static void main(String[] args) throws Exception {
        if (isLinked()) {
            final Socket events = connect('E');
            Thread pump = new Thread(new Runnable() {
                public void run() {
                    try {
                        DataInputStream in = new DataInputStream(new BufferedInputStream(events.getInputStream()));
                        while (true) {
                            int[] event = new int[in.readInt()];
                            for (int i = 0; i < event.length; i++) {
                                event[i] = in.readInt();
                            }
                            if (event[0] == EventBridge.SHUTDOWN) {
                                System.out.println("Shutdown event: exiting");
                                System.exit(0);
                            }
                            System.out.println("Event " + Arrays.toString(event));
                        }
                    } catch (IOException closed) {
                        System.out.println("The emulator has gone: exiting");
                        System.exit(0);
                    }
                }
            }, "emulator events");
            pump.setDaemon(true);
            pump.start();
        }
        DeviceHost.main(args);
    }

    private static Socket connect(char channel) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("lime.port"));
        socket.getOutputStream().write(channel);
        socket.getOutputStream().flush();
        return socket;
    }

    private static void write(Object a, DataOutputStream out) throws IOException {
        if (a instanceof Integer) {
            out.writeByte('I');
            out.writeInt((Integer) a);
        } else if (a instanceof Long) {
            out.writeByte('J');
            out.writeLong((Long) a);
        } else if (a instanceof Boolean) {
            out.writeByte('Z');
            out.writeBoolean((Boolean) a);
        } else if (a instanceof byte[]) {
            out.writeByte('B');
            out.writeInt(((byte[]) a).length);
            out.write((byte[]) a);
        } else if (a instanceof int[]) {
            out.writeByte('[');
            out.writeInt(((int[]) a).length);
            for (int v : (int[]) a) {
                out.writeInt(v);
            }
        } else {
            out.writeByte('S');
            out.writeUTF((String) a);
        }
    }
}
