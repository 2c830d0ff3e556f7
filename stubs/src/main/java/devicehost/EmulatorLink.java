// Stand-in for the VM's side of the emulator link (com.sun.kvem.Lime on lime.port): takes the emulator's events and calls the emulator's device bridges.
package devicehost;

import com.sun.kvem.Lime;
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
                Lime.write(a, out);
            }
            out.flush();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            char tag = (char) in.readByte();
            if (tag == 'X') {
                throw new IllegalStateException(className + "." + method + ": " + in.readUTF());
            }
            return Lime.read(tag, in);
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
                            int[] event = (int[]) Lime.read('[', in);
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
}
