// Stand-in for the module's system natives (Runtime2, FileExtension, SerialSettings, ScfgNvMgr, cwm_pwm, cwm_net_stat, JsecObexState, Math).
package devicestub.module;

import java.io.IOException;

public final class Platform {

    private static final String[] RINGLINES = { "off", "local", "asc0" };
    private static final int PWM_CHANNELS = 2;
    private static final int[] pwmState = new int[PWM_CHANNELS];
    private static final int[][] pwmOutput = new int[PWM_CHANNELS][2];
    private static final int[][] framing = { { 3, 0 }, { 3, 0 } };
    private static int mode;
    private static int mips;

    private Platform() {
    }

    /** The module resets: the host ends with status 2. */
    static void reset(String reason) {
        System.err.println("module reset: " + reason);
        System.exit(2);
    }

    // ---- Runtime2 ----

    public static long usedMemory() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static long freeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long totalMemoryNative() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long usedMemoryNative() {
        return usedMemory();
    }

    public static long freeMemoryNative() {
        return totalMemoryNative() - usedMemory();
    }

    public static long dumpMemoryNative(int level) {
        return usedMemory();
    }

    public static long dumpMemoryPoolNative(int level) {
        return usedMemory();
    }

    public static long dumpFallbackPoolNative(int level) {
        return 0;
    }

    /** The host runs no separate compiler heap. */
    public static long totalMemoryCompiler() {
        return 0;
    }

    public static long usedMemoryCompiler() {
        return 0;
    }

    public static long freeMemoryCompiler() {
        return 0;
    }

    public static synchronized void requestMipsLevel(int level) {
        mips = level;
    }

    public static void systemReset(int resetMode) {
        reset("Runtime2.systemReset(" + resetMode + ")");
    }

    public static void systemShutdown() {
        System.err.println("module shutdown");
        System.exit(0);
    }

    public static void systemEnd(boolean forced) {
        systemShutdown();
    }

    public static synchronized void setMode(int newMode) {
        mode = newMode;
    }

    public static synchronized int getMode() {
        return mode;
    }

    public static void exit(int reason) {
        System.exit(reason);
    }

    // ---- FileExtension: the host's file connection records no error codes ----

    public static int nativeLastError() {
        return 0;
    }

    // ---- SerialSettings: character framing of ASC0 and ASC1 ----

    public static synchronized int setCharacterFramingMode(int com, int format, int parity) throws IOException {
        com(com);
        framing[com][0] = format;
        framing[com][1] = parity;
        return 0;
    }

    public static synchronized int getCharacterFramingFormat(int com) throws IOException {
        return framing[com(com)][0];
    }

    public static synchronized int getCharacterFramingParity(int com) throws IOException {
        return framing[com(com)][1];
    }

    private static int com(int com) throws IOException {
        if (com < 0 || com >= framing.length) {
            throw new IOException("no serial interface " + com);
        }
        return com;
    }

    // ---- ScfgNvMgr: the ^SCFG "URC/Ringline" settings ----

    public static int getUrcRinglineActiveTime0() {
        return Integer.parseInt(Modem.config("URC/Ringline/ActiveTime"));
    }

    public static int getUrcRingline0(int index) {
        return java.util.Arrays.asList(RINGLINES).indexOf(Modem.config("URC/Ringline"));
    }

    // ---- cwm_pwm: 0 closed, 1 opened, 2 running ----

    public static synchronized int CwmPwmOpen(Object pwm, int channel) {
        if (channel < 0 || channel >= PWM_CHANNELS) {
            return -5;
        }
        if (pwmState[channel] != 0) {
            return -2;
        }
        pwmState[channel] = 1;
        return 0;
    }

    public static synchronized int CwmPwmClose(Object pwm, int channel) {
        if (channel < 0 || channel >= PWM_CHANNELS) {
            return -5;
        }
        pwmState[channel] = 0;
        return 0;
    }

    public static synchronized int CwmPwmGetInfo(Object pwm, int channel, byte[] maxclock, int[] triggerfreq, int[] triggerbase) {
        if (channel < 0 || channel >= PWM_CHANNELS) {
            return -5;
        }
        maxclock[0] = 5;
        triggerfreq[0] = pwmOutput[channel][0];
        triggerbase[0] = pwmOutput[channel][1];
        return 0;
    }

    /** Frequency codes 0..5 (CWM_PWM_FREQ_*). */
    public static synchronized int CwmPwmStart(Object pwm, int channel, byte frequency, int value) {
        return CwmPwmStartEx(pwm, channel, frequency, value);
    }

    public static synchronized int CwmPwmStartEx(Object pwm, int channel, double frequency, int value) {
        if (channel < 0 || channel >= PWM_CHANNELS) {
            return -5;
        }
        if (pwmState[channel] == 0) {
            return -4;
        }
        pwmState[channel] = 2;
        pwmOutput[channel][0] = (int) frequency;
        pwmOutput[channel][1] = value;
        return 0;
    }

    public static synchronized int CwmPwmStop(Object pwm, int channel) {
        if (channel < 0 || channel >= PWM_CHANNELS || pwmState[channel] == 0) {
            return -4;
        }
        pwmState[channel] = 1;
        return 0;
    }

    // ---- JsecObexState, Math ----

    public static boolean obexEnabled() {
        return false;
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double atan(double y) {
        return Math.atan(y);
    }
}
