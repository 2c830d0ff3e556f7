// Stand-in for the firmware bridge's parser callback, implemented by the JRC.
package com.galsatia.jat;

public interface JRC_NativeParserListener {
    void parseCommand(JRC_NativeCommand command);
}
