package com.sun.jme.toolkit.propertyeditors;

import java.beans.PropertyEditorSupport;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The text is a host name or an IP address.
 */
public class InetAddressEditor extends PropertyEditorSupport {

    public void setAsText(String text) {
        try {
            // A host name is resolved here and may wait on DNS. An unknown host throws
            // IllegalArgumentException.
            setValue(InetAddress.getByName(text.trim()));
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
