/*
 * Adapts a PrintWriter to OutputPrinter, flushing after every line so output appears at once.
 */
package com.sun.jme.toolkit.jsr229.console.io;

import java.io.PrintWriter;

public class OutWriter implements OutputPrinter {

	PrintWriter pw;

	public OutWriter(PrintWriter pw) {
		this.pw = pw;
	}

	public void printlnRaw(String s) {
		pw.println(OutputEncoder.encodeRaw(s));
		pw.flush();
	}

	public void println(String key, Object... args) {
		// A SystemOutPrintWriter gets root-locale text, any other writer default-locale text.
		pw.println(OutputEncoder.encode(key, (pw instanceof SystemOutPrintWriter?false:true), args));
		pw.flush();
	}

	public void println() {
		printlnRaw("");
	}	
}
