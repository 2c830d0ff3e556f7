/*
 * Callback that receives an address and offset for each dispatched event.
 */
package com.sun.impngemulator.mmio;

public interface EventListener {
    void eventDispatched(int address, int offset);
}
