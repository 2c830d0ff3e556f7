/*
 * Collects the VM trace switches as bits of one integer and passes them to the VM as a single
 * launch argument when start runs. Each setter sets or clears only its own bit, so the setters may
 * be called in any order before start.
 */
package com.sun.jme.emulator.cldc;

import com.sun.jme.toolkit.vm.Launcher;

public class VMTraceOptions {

    private static final String VM_ARGUMENT = "-DVmLoggingFlags";

    /**
     * One bit per trace category, bits 0 to 4. The argument carries their OR as a decimal number.
     */
    private static final int TRACE_GC = (1 << 0);

    private static final int TRACE_CLASS_LOADING = (1 << 1);

    private static final int TRACE_EXCEPTIONS = (1 << 2);

    private static final int TRACE_METHOD_CALLS = (1 << 3);

    private static final int TRACE_SYSTEM_CLASSES = (1 << 4);

    private int traceFlags = 0;

    private Launcher vm;

    /**
     * OR sets the bit and AND with its complement clears it. Repeating a call with the same value
     * changes nothing.
     */
    private void setTraceFlag(final int flag, final boolean enable) {
        if (enable) {
            this.traceFlags |= flag;
        } else {
            this.traceFlags &= ~flag;
        }
    }

    public void setTraceGC(boolean enable) {
        setTraceFlag(TRACE_GC, enable);
    }

    public void setTraceClassLoading(boolean enable) {
        setTraceFlag(TRACE_CLASS_LOADING, enable);
    }

    public void setTraceExceptions(boolean enable) {
        setTraceFlag(TRACE_EXCEPTIONS, enable);
    }

    public void setTraceMethodCalls(boolean enable) {
        setTraceFlag(TRACE_METHOD_CALLS, enable);
    }

    public void setTraceSystemClasses(boolean enable) {
        setTraceFlag(TRACE_SYSTEM_CLASSES, enable);
    }

    /**
     * @param vm - Set up the VM object to use
     */
    public void setVm(Launcher vm) {
        this.vm = vm;
    }

    /**
     * With GC and exception tracing on, the argument is -DVmLoggingFlags=5 (1 | 4). With nothing
     * enabled it is still appended, as -DVmLoggingFlags=0.
     */
    public void start() throws Exception {
        if (vm == null) {
            throw new IllegalStateException("vm field not set!");
        }

        vm.appendArgument(VM_ARGUMENT + '=' + traceFlags);
    }
}
