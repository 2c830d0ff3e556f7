/*
 * Empty MBean interface exposing the emulator interface for JMX management.
 */
package com.sun.jme.toolkit.jsr82.api;

import com.sun.kvem.midp.io.j2se.bt.bcc.BluetoothEmulatorInterface;

public interface BluetoothEmulatorMBean extends BluetoothEmulatorInterface {

}
