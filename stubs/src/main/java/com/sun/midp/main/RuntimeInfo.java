// Stand-in for the device runtime's per-MIDlet runtime information.
package com.sun.midp.main;

public class RuntimeInfo {
    public int priority;
    public int usedMemory;
}
