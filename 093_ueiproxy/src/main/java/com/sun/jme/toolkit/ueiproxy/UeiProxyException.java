package com.sun.jme.toolkit.ueiproxy;

/**
 * Exception that gets thrown when the UEI proxy operation fails for some reason.
 */
public class UeiProxyException extends Exception {
    /**
     * Constructor.
     * @param s Error string to print out
     */
    public UeiProxyException(final String s){
        super(s);
    }
    /**
     * Constructor.
     * @param s Error string to print out
     * @param throwable cause of this exception
     */
    public UeiProxyException(final String s, final Throwable throwable){
        super(s,throwable);
    }

    /**
     * Returns a detailed error message. This contains the message of this exception
     * and, if present, the message of the cause passed to the constructor.
     *
     * @return detailed message
     */
    public String getFormattedMessage() {
        final StringBuilder sb = new StringBuilder();
        // The text begins with a newline and banner. A null message is appended as "null".
        sb.append("\n*** Error ***\n").append(getMessage());
        final Throwable cause = this.getCause();
        // Only the direct cause is reported. It is left out when the cause or its message is null.
        if (cause != null && cause.getMessage()!=null) {
            sb.append("\nReason:\n").append(cause.getMessage());
        }
        return sb.toString();
    }
}
