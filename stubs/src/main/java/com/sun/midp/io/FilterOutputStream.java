// Stand-in for the device VM's FilterOutputStream (CLDC has none): the host's java.io one.
package com.sun.midp.io;

import java.io.OutputStream;

public class FilterOutputStream extends java.io.FilterOutputStream {

    public FilterOutputStream(OutputStream out) {
        super(out);
    }
}
