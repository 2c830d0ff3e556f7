// Stand-in for the natives of com.galsatia.internal.ATCommandHelper: the module's Java AT instances /iojava/0..7.
package devicestub.module;

import java.io.IOException;

public final class AtChannels {

    static final int INSTANCES = 8;
    private static final Channel[] channels = new Channel[INSTANCES];

    private AtChannels() {
    }

    public static synchronized int nativeOpenATCommand(boolean csdSupport) {
        for (Channel c : channels) {
            if (csdSupport && c != null && c.csdSupport) {
                throw new IllegalStateException("the AT instance with CSD support is already used");
            }
        }
        for (int i = 0; i < INSTANCES; i++) {
            if (channels[i] == null) {
                channels[i] = new Channel(i, csdSupport);
                Firmware.channelOpened(channels[i]);
                return i;
            }
        }
        throw new IllegalStateException("no free AT instance");
    }

    public static void nativeCloseATCommand(int handle) throws IOException {
        Channel c = channel(handle);
        synchronized (AtChannels.class) {
            channels[handle] = null;
        }
        c.close();
        Firmware.channelClosed(c);
    }

    public static int nativeReadBytes(int handle, byte[] buffer, int offset, int length) throws IOException {
        return channel(handle).read(buffer, offset, length);
    }

    public static int nativeAvailableBytes(int handle) throws IOException {
        return channel(handle).available();
    }

    public static void nativeSendBytes(int handle, byte[] buffer, int offset, int length) throws IOException {
        channel(handle).input(buffer, offset, length);
    }

    public static void nativeSetDtrHW(int handle, boolean set) throws IOException {
        channel(handle).setDtr(set);
    }

    public static boolean nativeGetCSDSupport(int handle) throws IOException {
        return channel(handle).csdSupport;
    }

    public static int nativeReadV24(int handle) throws IOException {
        return channel(handle).lines();
    }

    public static int nativeReadOpt(int handle) throws IOException {
        return channel(handle).options();
    }

    public static int nativeWaitCom(int handle) {
        return channel(handle).waitEvent();
    }

    public static void nativeNotifyCom(int handle) {
        channel(handle).notifyCom();
    }

    public static int nativeReadUrc(int handle, byte[] buffer, int offset, int length) throws IOException {
        return channel(handle).readUrc(buffer, offset, length);
    }

    /** The open channels, for URCs and line changes that concern all of them. */
    static synchronized Channel[] open() {
        return java.util.Arrays.stream(channels).filter(c -> c != null).toArray(Channel[]::new);
    }

    private static synchronized Channel channel(int handle) {
        if (handle < 0 || handle >= INSTANCES || channels[handle] == null) {
            throw new IllegalArgumentException("invalid AT instance handle " + handle);
        }
        return channels[handle];
    }
}
