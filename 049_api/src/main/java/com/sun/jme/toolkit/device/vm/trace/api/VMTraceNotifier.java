/*
 * Contract for a trace source with listener registration and an enabled flag.
 */
package com.sun.jme.toolkit.device.vm.trace.api;

public interface VMTraceNotifier {

    void setEnabled(boolean enable);

    void addVMTraceListener(VMTraceListener listener); 

    void removeVMTraceListener(VMTraceListener listener); 

}
