/*
 * IOException subtype that carries only a message, letting callers catch it separately.
 */
package com.sun.jme.toolkit.netmon.channel;

import java.io.IOException;

public class SizeExceededException extends IOException {

    public SizeExceededException(String message) {
        super(message);
    }
}
