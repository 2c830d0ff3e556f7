package com.sun.kvem.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 * Utility methods for working with the system clipboard. 
 */
public class ClipboardUtils {

	/**
	 * Copies a string to the clipboard. 
	 * 
	 * @param str
	 * 		the string to copy
	 */
	public static void copy(String str) {
		StringSelection content = new StringSelection(str);
		// setContents requires an owner. This one does nothing when another program takes over the
		// clipboard.
		ClipboardOwner nullOwner = new ClipboardOwner() {
			public void lostOwnership(Clipboard clipboard, Transferable contents) {}
		};
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, nullOwner);
	}
}
