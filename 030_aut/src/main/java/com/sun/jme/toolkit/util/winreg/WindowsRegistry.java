package com.sun.jme.toolkit.util.winreg;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * Reads and writes the Windows registry (over JNA). Roots: 0 HKEY_CLASSES_ROOT, 1 HKEY_CURRENT_USER,
 * 2 HKEY_LOCAL_MACHINE. On other systems getInstance throws NativeException.
 */
public final class WindowsRegistry {

    /**
     * Indexed by the root argument of every method. An index outside 0 to 2 fails inside each
     * method's try, so it surfaces as NativeException.
     */
    private static final WinReg.HKEY[] ROOTS = {
        WinReg.HKEY_CLASSES_ROOT, WinReg.HKEY_CURRENT_USER, WinReg.HKEY_LOCAL_MACHINE
    };
    private static WindowsRegistry instance;

    private WindowsRegistry() {
    }

    public static synchronized WindowsRegistry getInstance() throws NativeException {
        // The system is checked on every call, so no instance is handed out on another system. The
        // default "" avoids a null when os.name is unset.
        if (!System.getProperty("os.name", "").startsWith("Windows")) {
            throw new NativeException("No Windows registry on " + System.getProperty("os.name"));
        }
        if (instance == null) {
            instance = new WindowsRegistry();
        }
        return instance;
    }

    /** The string value, or null when the key or the value is absent. */
    public String getStringValue(int root, String key, String name) throws NativeException {
        return getStringValue(root, key, name, false);
    }

    /** The string value, its environment variables expanded if expand, or null when absent. */
    public String getStringValue(int root, String key, String name, boolean expand) throws NativeException {
        try {
            // An absent key or value answers null here, before any read is attempted.
            if (!Advapi32Util.registryValueExists(ROOTS[root], key, name)) {
                return null;
            }
            Object value = Advapi32Util.registryGetValue(ROOTS[root], key, name);
            // Without expand the value is cast to String, so a value of another registry type
            // fails and is reported as NativeException.
            return expand && value != null ? Kernel32Util.expandEnvironmentStrings(value.toString()) : (String) value;
        } catch (RuntimeException e) {
            throw new NativeException("Cannot read " + key + "\\" + name, e);
        }
    }

    /** The DWORD value, or -1 when absent. */
    public int get32BitValue(int root, String key, String name) throws NativeException {
        try {
            // An absent value answers -1 without a read.
            return Advapi32Util.registryValueExists(ROOTS[root], key, name)
                    ? Advapi32Util.registryGetIntValue(ROOTS[root], key, name) : -1;
        } catch (RuntimeException e) {
            throw new NativeException("Cannot read " + key + "\\" + name, e);
        }
    }

    public String[] getValueNames(int root, String key) throws NativeException {
        try {
            return Advapi32Util.registryGetValues(ROOTS[root], key).keySet().toArray(new String[0]);
        } catch (RuntimeException e) {
            throw new NativeException("Cannot read " + key, e);
        }
    }

    public void setStringValue(int root, String key, String name, String value) throws NativeException {
        try {
            // The key is created first so that a value under a new key can be written. An existing
            // key is left as it is.
            Advapi32Util.registryCreateKey(ROOTS[root], key);
            Advapi32Util.registrySetStringValue(ROOTS[root], key, name, value);
        } catch (RuntimeException e) {
            throw new NativeException("Cannot write " + key + "\\" + name, e);
        }
    }
}
