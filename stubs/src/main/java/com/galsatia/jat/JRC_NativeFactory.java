// Stand-in for the firmware bridge's factory: the JRC's calls into the module firmware (contexts, command lines, lines, data mode, URCs).
package com.galsatia.jat;

import com.galsatia.jrc.JRC_Urc;

import devicestub.module.Firmware;

public class JRC_NativeFactory {

    /** ATCommandHelper.LineCodes of the context's channel. */
    private static final int DSR = 0x10, DCD = 0x40, RI = 0x80;
    private static final JRC_NativeFactory instance = new JRC_NativeFactory();

    public static JRC_NativeFactory getInstance() {
        return instance;
    }

    /** The firmware announces its AT channels to the listener as contexts. */
    public void setListener(JRC_NativeContextListener listener) {
        Firmware.setContextListener(listener);
    }

    public void notifyTerminate() {
        Firmware.terminate();
    }

    /** Identifies this JRC instance in its log lines. */
    public int getJatId() {
        return 0;
    }

    public void setDataMode(int contextId, boolean on, boolean escapeEcho, byte escapeChar, long escapeGuardTime) {
        Firmware.setDataMode(contextId, on);
    }

    public int read(int contextId, byte[] buffer, int offset, int length) {
        return Firmware.read(contextId, buffer, offset, length);
    }

    public int sendUrc(JRC_Urc code, String text, int contextId) {
        return Firmware.sendUrc(contextId, text);
    }

    public void continueCmdLineParsing(int contextId, boolean abort) {
        Firmware.continueCmdLineParsing(contextId, abort);
    }

    public void finishCmdLineParsing(int contextId, boolean success, byte[] responseData) {
        Firmware.finishCmdLineParsing(contextId, success, responseData);
    }

    /** RTS and CTS are not wired on the Java AT channels; they read as asserted. */
    public boolean getRtsLine(int contextId) {
        return true;
    }

    public boolean getCtsLine(int contextId) {
        return true;
    }

    public boolean getDtrLine(int contextId) {
        return Firmware.dtr(contextId);
    }

    public boolean getDsrLine(int contextId) {
        return Firmware.line(contextId, DSR);
    }

    public boolean getDcdLine(int contextId) {
        return Firmware.line(contextId, DCD);
    }

    public boolean getRingLine(int contextId) {
        return Firmware.line(contextId, RI);
    }

    public void setCtsLine(int contextId, boolean status) {
    }

    public void setDsrLine(int contextId, boolean status) {
        Firmware.setLine(contextId, DSR, status);
    }

    public void setDcdLine(int contextId, boolean status) {
        Firmware.setLine(contextId, DCD, status);
    }

    public void setRingLine(int contextId, boolean status) {
        Firmware.setLine(contextId, RI, status);
    }

    public void setHwakeupLine(int contextId, boolean status) {
    }

    public void setRxFlow(int contextId, boolean status) {
    }

    /** The firmware's own scanning runs whenever the JRC doesn't take a line. */
    public boolean setScanner(int contextId, boolean on) {
        return true;
    }

    public void setContextEnable(int contextId, boolean enable) {
        Firmware.setContextEnable(contextId, enable);
    }

    /** URCs go out on their own queue, apart from responses. */
    public void setUrcOutputEnable(int contextId, boolean enable) {
    }

    /** Patched command lines (the JRC's rewriting of native commands) are not run by the stand-in. */
    public void runPatchedCmdLine(int contextId, byte[] commandLine, int offset, int length, boolean echo,
            boolean guardTime) {
        throw new UnsupportedOperationException("patched command lines");
    }

    public void logToJavaDbgChannel(String message) {
        com.galsatia.debug.Debug.JRC(message);
    }

    public void setCommandLineEnd(int contextId) {
    }
}
