/*
 * Echoes HTTP traffic whose text mentions the update file extension, printing a localized label,
 * the trimmed request or response, and two blank lines.
 */
package com.sun.jme.toolkit.jsr229.console;

import com.sun.jme.toolkit.jsr229.console.io.OutputPrinter;
import com.sun.kvem.tools.http.RequestListener;

public class UpdateRequestHandler implements RequestListener {

	private static final String UPDATE_FILE_EXTENSION = ".jpp";

	private OutputPrinter out;

	public UpdateRequestHandler(OutputPrinter out) {
		this.out = out;
	}

	public void notifyRequest(String request) {
		// Substring test: the extension may appear anywhere in the text, not only at the end of a
		// path.
		if(request.indexOf(UPDATE_FILE_EXTENSION) != -1) {
			out.println("PAYMENT_CONSOLE.RECEIVED_PAYMENT_UPDATE_FILE_REQUEST");
			out.printlnRaw(request.trim());
			out.println();
			out.println();
		}
	}

	public void notifyResponse(String response) {
		if(response.indexOf(UPDATE_FILE_EXTENSION) != -1) {
			out.println("PAYMENT_CONSOLE.SENDING_RESPONSE");
			out.printlnRaw(response.trim());
			out.println();
			out.println();
		}
	}
}
