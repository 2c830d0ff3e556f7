/*
 * Adds no methods; exposes the shared server interface as the MBean type.
 */
package com.sun.jme.toolkit.jsr253.server;

import com.sun.jme.toolkit.jsr253.shared.MtaServerInterface;

public interface MtaServerMBean extends MtaServerInterface {

}
