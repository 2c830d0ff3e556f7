package com.sun.jme.toolkit.jsr238.tool.resourcesmanager;

import java.io.IOException;

/**
 * A resource file or structure that breaks the JSR 238 rules, with an error code.
 */
public class ResourceException extends IOException {
    /**
     * The resource file reader and writer raise every error with code 1.
     */
    private final int errorCode;

    public ResourceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
