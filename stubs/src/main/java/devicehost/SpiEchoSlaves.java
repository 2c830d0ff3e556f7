// Stand-in device: the SPI slaves of runtime.internal.deviceaccess.spi.slave<i>.{id,name,wordLength}; each shifts back out the bytes it was sent before.
package devicehost;

import com.sun.midp.main.Configuration;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SpiEchoSlaves {
    private static final String PREFIX = "runtime.internal.deviceaccess.spi.";
    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);
    private static final Map<Integer, Slave> OPEN = new ConcurrentHashMap<>();

    private static final class Slave {
        final int id;
        final String name;
        final int wordLength;
        final Queue<Byte> received = new ArrayDeque<>();

        Slave(int id, String name, int wordLength) {
            this.id = id;
            this.name = name;
            this.wordLength = wordLength;
        }
    }

    private SpiEchoSlaves() {
    }

    /** Returns a handle, 0 when no slave has that id. */
    public static int openWithId(int id) {
        return open(String.valueOf(id), ".id");
    }

    public static int openWithName(String name) {
        return open(name, ".name");
    }

    private static int open(String value, String field) {
        int count = Configuration.getIntProperty(PREFIX + "slaveCount", 0);
        for (int i = 0; i < count; i++) {
            String key = PREFIX + "slave" + i;
            if (value.equals(Configuration.getProperty(key + field))) {
                int handle = NEXT_HANDLE.getAndIncrement();
                OPEN.put(handle, new Slave(Configuration.getIntProperty(key + ".id", -1),
                        Configuration.getProperty(key + ".name"), Configuration.getIntProperty(key + ".wordLength", 8)));
                return handle;
            }
        }
        return 0;
    }

    public static int close(int handle) {
        return OPEN.remove(handle) == null ? -1 : 0;
    }

    public static int getId(int handle) {
        return OPEN.get(handle).id;
    }

    public static String getName(int handle) {
        return OPEN.get(handle).name;
    }

    public static int getWordLength(int handle) {
        return OPEN.get(handle).wordLength;
    }

    /** Full duplex: the slave first shifts out what it holds (zeros when empty), then keeps what it was sent. */
    public static void writeAndRead(int handle, byte[] writeBuf, int writeOffset, int writeLength, int address,
            byte[] readBuf, int readOffset, int readLength) {
        Slave s = OPEN.get(handle);
        synchronized (s) {
            for (int i = 0; i < readLength; i++) {
                Byte b = s.received.poll();
                readBuf[readOffset + i] = b == null ? 0 : b;
            }
            for (int i = 0; i < writeLength; i++) {
                s.received.add(writeBuf[writeOffset + i]);
            }
        }
    }
}
