/*
 * Adapts a PrintStream to OutputPrinter.
 */
package com.sun.jme.toolkit.jsr229.console.io;

import java.io.PrintStream;

public class OutStream implements OutputPrinter {

	private PrintStream ps;

	public OutStream(PrintStream ps) {
		this.ps = ps;
	}

	public void printlnRaw(String s) {
		ps.println(OutputEncoder.encodeRaw(s));		
	}

	public void println(String key, Object... args) {
		// Messages sent to System.out use the root locale; any other stream uses the default
		// locale.
		ps.println(OutputEncoder.encode(key, (ps != System.out), args));
	}

	public void println() {
		printlnRaw("");
	}	
}
