/*
 * Declares two callbacks, each reporting an offset and a length.
 */
package com.oracle.jme.toolkit.deviceaccess.mmio;

public interface MMIONotifier {

    public abstract void fireMMIOEvent(int offset,
            int length);

    public abstract void fireValueChanged(int startOffset,
            int length);

}
