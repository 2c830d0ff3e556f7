/*
 * Callback for code that reacts when the parent process ends.
 */
package com.sun.jme.toolkit.util.parmon;

public interface ParentProcessListener {

	void processTerminated();

}
