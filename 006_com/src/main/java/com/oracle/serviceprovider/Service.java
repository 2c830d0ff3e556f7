/*
 * Contract for a named, versioned service that can be started and stopped.
 */
package com.oracle.serviceprovider;

public interface Service {
	public String getName();
	public int getVersion();
	public Object start(Object param);
	public void stop();
}
