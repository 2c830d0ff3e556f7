// Stand-in for the device runtime's command-line interface: where a command writes its answer.
package com.oracle.midp.cli;

public interface OutputWriter {
    void line(String text);
}
