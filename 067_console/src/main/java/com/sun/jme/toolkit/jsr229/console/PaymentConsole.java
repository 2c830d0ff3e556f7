/*
 * Wires the console together: a printer chosen by setPrintStream or setPrintWriter, an SMS handler
 * bound to the WMATool, and an HTTP request listener registered through the device manager
 * connection. The setters must run before start, which uses all three. If the requested phone
 * number was not allocated, start prints a notice, unregisters the SMS handler and throws;
 * otherwise it reports the number and registers the listener.
 */
package com.sun.jme.toolkit.jsr229.console;

import com.sun.jme.toolkit.jsr229.console.io.OutStream;
import com.sun.jme.toolkit.jsr229.console.io.OutWriter;
import com.sun.jme.toolkit.jsr229.console.io.OutputPrinter;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.wmatool.api.WMATool;
import com.sun.kvem.tools.http.RequestListener;

import java.io.PrintStream;
import java.io.PrintWriter;

public class PaymentConsole {

	private ObjectServerConnection deviceManagerConnection;

	private WMATool wmaTool;

	private PPSMSHandler smsHandler;

	private OutputPrinter outputPrinter;

	public PaymentConsole() {
	}

	public void setDeviceManagerConnection(ObjectServerConnection deviceManagerConnection) {
		this.deviceManagerConnection = deviceManagerConnection;
	}

	public void setWmaTool(WMATool wmaTool) {
		this.wmaTool = wmaTool;
	}

	public void setPrintStream(PrintStream stream) {
		outputPrinter = new OutStream(stream);
	}

	public void setPrintWriter(PrintWriter writer) {
		// Whichever of this and setPrintStream runs last decides the printer.
		outputPrinter = new OutWriter(writer);
	}

	public void start() {
		UpdateRequestHandler handler = new UpdateRequestHandler(outputPrinter);

		smsHandler = new PPSMSHandler(outputPrinter);

		smsHandler.setWMATool(wmaTool);

		if(!wmaTool.isAllocatedRequestedPhoneNumber()) {
			outputPrinter.println("PAYMENT_CONSOLE.COULD_NOT_OBTAIN_PHONE_NUMBER", wmaTool.getRequestedPhoneNumber());
			outputPrinter.println("PAYMENT_CONSOLE.DISABLED");
			if(smsHandler != null) { smsHandler.stop(); }
			throw new IllegalStateException("could not obtain phone number");
		}

		outputPrinter.println("PAYMENT_CONSOLE.RUNNING", wmaTool.getPhoneNumber());

		try {
			// Registers the handler as a RequestListener on the remote HttpServer object, naming
			// its add and remove methods; failures are printed and not rethrown, so SMS handling
			// keeps running.
			deviceManagerConnection.registerCallback("HttpServer", RequestListener.class, handler, "addRequestListener", "removeRequestListener");	
			outputPrinter.println("PAYMENT_CONSOLE.LISTENING", "http://localhost:" + System.getProperty("http.server.port"));
		} catch(Exception e) {
			if(outputPrinter != null) {
				outputPrinter.println("PAYMENT_CONSOLE.COULD_NOT_REGISTER_LISTENER", e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		if(smsHandler != null) {
			smsHandler.stop();
		}
	}
}
