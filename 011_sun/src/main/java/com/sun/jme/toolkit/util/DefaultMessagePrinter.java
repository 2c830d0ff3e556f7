/*
 * Logs messages at info level through log4j, under a logger named for the class two stack frames
 * above printMessage.
 */
package com.sun.jme.toolkit.util;

import org.apache.log4j.Logger;

public class DefaultMessagePrinter implements MessagePrinter {
	
    private static final Logger LOGGER = Logger.getLogger(MessagePrinter.class);

	public void printMessage(String message) {
        // Frame 3 skips getStackTrace, printMessage and its direct caller.
        Logger logger = Logger.getLogger(Thread.currentThread().getStackTrace()[3].getClassName());
        if (logger == null) {
        	LOGGER.info(message);
        } else {
        	logger.info(message);
        }
	}

}
