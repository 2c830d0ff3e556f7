package com.sun.kvem;

import com.sun.jme.emulator.events.spi.DeviceEventManagerSpi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The emulator's link with the VM it runs. {@link #runClient} starts the VM (the device runtime)
 * as a process of this machine; the VM finds the link on the loopback port given to it as the
 * system property {@code lime.port}. Over the link the VM takes the events queued for it in the
 * emulator's event manager (channel {@code 'E'}: each event an int count and the ints) and calls
 * the public static methods of the emulator's device bridges (channel {@code 'C'}: class name,
 * method name and tagged arguments in, a tagged result or {@code 'X'} and a message out; tags
 * {@code I} int, {@code J} long, {@code Z} boolean, {@code B} byte[], {@code [} int[],
 * {@code S} String, {@code V} none).
 * <p>
 * The VM's arguments are those of the CLDC VM ({@code --} ends the launcher's own, which are
 * none): {@code -debugger -port <n>} makes the VM listen for a debugger (JDWP) on port n and
 * {@code -D<name>=<value>} sets a system property of the VM, wherever they stand; the others
 * follow in their order. The device's properties
 * ({@link Device#getProperties()}) become system properties of the VM.
 */
public class Lime {

    private static final Logger LOGGER = Logger.getLogger(Lime.class);
    /** The device bridges channel {@code 'C'} may call; other classes are refused. */
    private static final List<String> BRIDGES = Arrays.asList("com.sun.impngemulator.GpioBridge",
            "com.sun.impngemulator.mmio.MMIOBridge");

    private final Object lock = new Object();
    private final List<Socket> connections = new ArrayList<Socket>();
    private DeviceEventManagerSpi eventManager;
    private ServerSocket server;
    private int pendingEvents;

    public void setEventManager(DeviceEventManagerSpi eventManager) {
        this.eventManager = eventManager;
    }

    /** Starts the VM: executable, then the link and the VM options, then the other arguments. */
    public Process runClient(String executable, String[] argv, String[] env, File workDir) throws IOException {
        synchronized (lock) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        }
        final ServerSocket listening = server;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        serve(listening.accept());
                    }
                } catch (IOException closed) {
                }
            }
        }, "Lime link");
        acceptor.setDaemon(true);
        acceptor.start();

        List<String> command = new ArrayList<String>();
        List<String> rest = new ArrayList<String>();
        command.add(executable);
        command.add("-Dlime.port=" + listening.getLocalPort());
        Properties deviceProperties = Device.getProperties();
        for (String name : deviceProperties.stringPropertyNames()) {
            command.add("-D" + name + "=" + deviceProperties.getProperty(name));
        }
        for (int i = 0; i < argv.length; i++) {
            if (argv[i].equals("-debugger") && i + 2 < argv.length && argv[i + 1].equals("-port")) {
                command.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=127.0.0.1:" + argv[i + 2]);
                i += 2;
            } else if (argv[i].startsWith("-D")) {
                command.add(argv[i]);
            } else if (!argv[i].equals("--")) {
                rest.add(argv[i]);
            }
        }
        command.addAll(rest);
        LOGGER.debug("VM command: " + command);

        ProcessBuilder builder = new ProcessBuilder(command).directory(workDir);
        if (env != null) {
            Map<String, String> environment = builder.environment();
            environment.clear();
            for (String entry : env) {
                int eq = entry.indexOf('=');
                environment.put(entry.substring(0, eq), entry.substring(eq + 1));
            }
        }
        return builder.start();
    }

    /** Closes the link; the VM's calls and the event channel end. */
    public void disconnect() {
        synchronized (lock) {
            try {
                if (server != null) {
                    server.close();
                }
                for (Socket s : connections) {
                    s.close();
                }
            } catch (IOException e) {
                LOGGER.debug("Closing the link", e);
            }
            connections.clear();
            server = null;
            lock.notifyAll();
        }
    }

    public Object getLock() {
        return lock;
    }

    /** An event was queued for the VM: the event channel sends it. */
    public void incrementEventCount() {
        synchronized (lock) {
            pendingEvents++;
            lock.notifyAll();
        }
    }

    private void serve(final Socket socket) {
        synchronized (lock) {
            connections.add(socket);
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                    if (in.readByte() == 'E') {
                        sendEvents(out);
                    } else {
                        while (true) {
                            answer(in, out);
                        }
                    }
                } catch (IOException closed) {
                } catch (InterruptedException stopped) {
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            }
        }, "Lime link connection");
        t.setDaemon(true);
        t.start();
    }

    private void sendEvents(DataOutputStream out) throws IOException, InterruptedException {
        while (true) {
            synchronized (lock) {
                while (pendingEvents == 0 && server != null) {
                    lock.wait();
                }
                if (server == null) {
                    return;
                }
                pendingEvents--;
            }
            Object event = eventManager.dequeueEvent(System.currentTimeMillis());
            if (event instanceof int[]) {
                int[] values = (int[]) event;
                out.writeInt(values.length);
                for (int v : values) {
                    out.writeInt(v);
                }
                out.flush();
            }
        }
    }

    private static void answer(DataInputStream in, DataOutputStream out) throws IOException {
        String className = in.readUTF();
        String methodName = in.readUTF();
        Object[] args = new Object[in.readInt()];
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            char tag = (char) in.readByte();
            types[i] = type(tag);
            args[i] = read(tag, in);
        }
        try {
            if (!BRIDGES.contains(className)) {
                throw new ClassNotFoundException(className + " is not a device bridge");
            }
            Method method = Class.forName(className).getMethod(methodName, types);
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new NoSuchMethodException(className + "." + methodName + " is not static");
            }
            write(method.invoke(null, args), out);
        } catch (InvocationTargetException e) {
            out.writeByte('X');
            out.writeUTF(String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            out.writeByte('X');
            out.writeUTF(e.toString());
        }
        out.flush();
    }

    private static Class<?> type(char tag) throws IOException {
        switch (tag) {
            case 'I': return int.class;
            case 'J': return long.class;
            case 'Z': return boolean.class;
            case 'B': return byte[].class;
            case '[': return int[].class;
            case 'S': return String.class;
            default: throw new IOException("Unknown argument tag " + tag);
        }
    }

    /** Reads a value of the link's encoding, after its tag (V null, I, J, Z, S, B byte[], [ int[]). */
    public static Object read(char tag, DataInputStream in) throws IOException {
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
            default: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                return a;
            }
        }
    }

    /** Writes a value with its tag: null, Integer, Long, Boolean, byte[], int[], else its text. */
    public static void write(Object value, DataOutputStream out) throws IOException {
        if (value == null) {
            out.writeByte('V');
        } else if (value instanceof Integer) {
            out.writeByte('I');
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte('J');
            out.writeLong((Long) value);
        } else if (value instanceof Boolean) {
            out.writeByte('Z');
            out.writeBoolean((Boolean) value);
        } else if (value instanceof byte[]) {
            out.writeByte('B');
            out.writeInt(((byte[]) value).length);
            out.write((byte[]) value);
        } else if (value instanceof int[]) {
            out.writeByte('[');
            out.writeInt(((int[]) value).length);
            for (int v : (int[]) value) {
                out.writeInt(v);
            }
        } else {
            out.writeByte('S');
            out.writeUTF(value.toString());
        }
    }
}
