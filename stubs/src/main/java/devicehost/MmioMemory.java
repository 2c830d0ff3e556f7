// Stand-in device: the memory behind MMIO, byte arrays of 4 KB pages made on first use; byte order 0 little, 1 big, 2 mixed (big-endian 16-bit halves swapped).
package devicehost;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

public final class MmioMemory {
    private static final Map<Integer, byte[]> PAGES = new HashMap<>();

    private MmioMemory() {
    }

    private static synchronized byte[] page(int address) {
        return PAGES.computeIfAbsent(address >>> 12, k -> new byte[4096]);
    }

    /** Reads a value of width bytes (1, 2, 4 or 8). */
    public static long read(int address, int width, int order) {
        long value = 0;
        for (int i = 0; i < width; i++) {
            int a = address + position(i, width, order);
            value |= (page(a)[a & 0xFFF] & 0xFFL) << (8 * i);
        }
        return value;
    }

    public static void write(int address, int width, long value, int order) {
        for (int i = 0; i < width; i++) {
            int a = address + position(i, width, order);
            page(a)[a & 0xFFF] = (byte) (value >>> (8 * i));
        }
    }

    /** Reads len elements of the array's type (byte, short, int, long) into array[off..]. */
    public static void get(int address, Object array, int off, int len, int order) {
        int width = width(array);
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
        for (int i = 0; i < len; i++) {
            write(address + i * width, width, ((Number) Array.get(array, off + i)).longValue(), order);
        }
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
        return order == 1 ? big : big ^ 1;
    }
}
