/*
 * Callback contract: implementers receive each trace as a String through one method.
 */
package com.sun.jme.toolkit.device.vm.trace.api;

public interface VMTraceListener {

    void handleVMTrace(String trace); 

}
