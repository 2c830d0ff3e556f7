/*
 * Prints each incoming SMS: a localized header with the sender's number, then the body, then two
 * blank lines. setWMATool registers this receiver and stop unregisters it, so stop needs a prior
 * setWMATool call.
 */
package com.sun.jme.toolkit.jsr229.console;

import com.sun.jme.toolkit.jsr229.console.io.OutputPrinter;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SMSReceiver;
import com.sun.jme.toolkit.wmatool.api.WMATool;

public class PPSMSHandler implements SMSReceiver {

	private WMATool wmaTool;

	private OutputPrinter out;

	public PPSMSHandler(OutputPrinter out) {
		this.out = out;
	}

	public void receiveSMS(SMS sms) {

		out.println("PAYMENT_CONSOLE.RECEIVED_FROM", sms.getSourcePhoneNumber());

		switch(sms.getDataType()) {
		case TEXT: {
			out.printlnRaw(sms.getTextData());
			break;
		} case BINARY: {
			// Binary payloads are decoded with the platform default charset.
			out.printlnRaw(new String(sms.getBinaryData()));
			break;
		} default: {
			out.println("PAYMENT_CONSOLE.UNKNOWN_FORMAT");
			break;
		}
		}

		out.println();
		out.println();		
	}

	public void setWMATool(WMATool wmaTool) {
		this.wmaTool = wmaTool;
		this.wmaTool.registerSMSReceiver(this);
	}

	public void stop() {
		wmaTool.unregisterSMSReceiver(this);
	}
}
