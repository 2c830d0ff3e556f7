/*
 * A PrintWriter over System.out that OutWriter recognises in order to pick the root locale.
 */
package com.sun.jme.toolkit.jsr229.console.io;

import java.io.PrintWriter;

public class SystemOutPrintWriter extends PrintWriter {

	public SystemOutPrintWriter() {
		super(System.out);
	}
}
