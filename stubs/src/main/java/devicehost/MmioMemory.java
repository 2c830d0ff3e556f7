// Stand-in device: the memory behind MMIO, byte arrays of 4 KB pages made on first use; byte order 0 little, 1 big, 2 mixed (big-endian 16-bit halves swapped). In an emulator the memory is the emulator's (MMIOBridge over EmulatorLink).
package devicehost;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

public final class MmioMemory {
    private static final Map<Integer, byte[]> PAGES = new HashMap<>();
    private static final String BRIDGE = "com.sun.impngemulator.mmio.MMIOBridge";

    private MmioMemory() {
    }

    private static synchronized byte[] page(int address) {
        return PAGES.computeIfAbsent(address >>> 12, k -> new byte[4096]);
    }

    /** Reads a value of width bytes (1, 2, 4 or 8). */
    public static long read(int address, int width, int order) {
        if (EmulatorLink.isLinked()) {
            return fromBytes((byte[]) EmulatorLink.call(BRIDGE, "getValueUnordered", address, width, order), 0, width);
        }
        long value = 0;
        for (int i = 0; i < width; i++) {
            int a = address + position(i, width, order);
            value |= (page(a)[a & 0xFFF] & 0xFFL) << (8 * i);
        }
        return value;
    }

    public static void write(int address, int width, long value, int order) {
        if (EmulatorLink.isLinked()) {
            EmulatorLink.call(BRIDGE, "setValueUnordered", address, toBytes(value, width), order);
            return;
        }
        for (int i = 0; i < width; i++) {
            int a = address + position(i, width, order);
            page(a)[a & 0xFFF] = (byte) (value >>> (8 * i));
        }
    }

    /** Reads len elements of the array's type (byte, short, int, long) into array[off..]. */
    public static void get(int address, Object array, int off, int len, int order) {
        int width = width(array);
        if (EmulatorLink.isLinked()) {
            byte[] b = width == 1 ? (byte[]) EmulatorLink.call(BRIDGE, "getBytes", address, len)
                    : (byte[]) EmulatorLink.call(BRIDGE, arrayMethod("get", width), address, len * width, order);
            for (int i = 0; i < len && (i + 1) * width <= b.length; i++) {
                Array.set(array, off + i, narrow(fromBytes(b, i * width, width), width));
            }
            return;
        }
        for (int i = 0; i < len; i++) {
            long v = read(address + i * width, width, order);
            switch (width) {
                case 1: Array.setByte(array, off + i, (byte) v); break;
                case 2: Array.setShort(array, off + i, (short) v); break;
                case 4: Array.setInt(array, off + i, (int) v); break;
                default: Array.setLong(array, off + i, v);
            }
        }
    }

    public static void set(int address, Object array, int off, int len, int order) {
        int width = width(array);
        if (EmulatorLink.isLinked()) {
            byte[] b = new byte[len * width];
            for (int i = 0; i < len; i++) {
                System.arraycopy(toBytes(((Number) Array.get(array, off + i)).longValue(), width), 0, b, i * width, width);
            }
            if (width == 1) {
                EmulatorLink.call(BRIDGE, "setBytes", address, b);
            } else {
                EmulatorLink.call(BRIDGE, arrayMethod("set", width), address, b, order);
            }
            return;
        }
        for (int i = 0; i < len; i++) {
            write(address + i * width, width, ((Number) Array.get(array, off + i)).longValue(), order);
        }
    }

    private static String arrayMethod(String op, int width) {
        return op + (width == 2 ? "Shorts" : width == 4 ? "Ints" : "Longs") + "Unordered";
    }

    /** Least significant byte first. */
    private static long fromBytes(byte[] b, int off, int width) {
        long value = 0;
        for (int i = 0; i < width && off + i < b.length; i++) {
            value |= (b[off + i] & 0xFFL) << (8 * i);
        }
        return value;
    }

    private static byte[] toBytes(long value, int width) {
        byte[] b = new byte[width];
        for (int i = 0; i < width; i++) {
            b[i] = (byte) (value >>> (8 * i));
        }
        return b;
    }

    private static Object narrow(long v, int width) {
        return width == 1 ? (Object) (byte) v : width == 2 ? (Object) (short) v : width == 4 ? (Object) (int) v : (Object) v;
    }

    private static int width(Object array) {
        Class<?> c = array.getClass().getComponentType();
        return c == byte.class ? 1 : c == short.class ? 2 : c == int.class ? 4 : 8;
    }

    /** Memory offset of the value's byte i (i = 0 least significant). */
    private static int position(int i, int width, int order) {
        if (order == 0 || width == 1) {
            return i;
        }
        int big = width - 1 - i;
        return order == 1 ? big : i ^ 1;
    }
}
