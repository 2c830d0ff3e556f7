/*
 * Line output for the console: localized keyed messages, raw text, or blank lines.
 */
package com.sun.jme.toolkit.jsr229.console.io;

public interface OutputPrinter {

	public void printlnRaw(String s);

	public void println(String key, Object... args);

	public void println();
}
