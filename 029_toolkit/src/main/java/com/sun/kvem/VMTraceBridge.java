package com.sun.kvem;

import com.sun.jme.toolkit.device.vm.trace.api.VMTraceListener;
import com.sun.jme.toolkit.device.vm.trace.api.VMTraceNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries the VM's trace messages to the listeners of every enabled bridge.
 */
public class VMTraceBridge implements VMTraceNotifier {

    /**
     * Static, as the VM has one trace stream for all enabled bridges; copy-on-write lets vmTrace
     * iterate while bridges change.
     */
    private static final CopyOnWriteArrayList<VMTraceBridge> BRIDGES = new CopyOnWriteArrayList<VMTraceBridge>();

    private final List<VMTraceListener> listeners = new CopyOnWriteArrayList<VMTraceListener>();

    public void setEnabled(boolean enable) {
        if (enable) {
            // addIfAbsent keeps a bridge from being listed twice, which would deliver each message
            // twice.
            BRIDGES.addIfAbsent(this);
        } else {
            BRIDGES.remove(this);
        }
    }

    public void addVMTraceListener(VMTraceListener listener) {
        listeners.add(listener);
    }

    public void removeVMTraceListener(VMTraceListener listener) {
        listeners.remove(listener);
    }

    /** One trace message of the VM. */
    public static void vmTrace(String trace) {
        // A disabled bridge's listeners get nothing; with no bridge enabled the trace is dropped.
        for (VMTraceBridge bridge : BRIDGES) {
            for (VMTraceListener listener : bridge.listeners) {
                listener.handleVMTrace(trace);
            }
        }
    }
}
