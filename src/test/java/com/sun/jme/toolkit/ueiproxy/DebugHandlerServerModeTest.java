package com.sun.jme.toolkit.ueiproxy;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/** -Xrunjdwp: in server mode (server=y, or no server option) the address may only name this machine. */
class DebugHandlerServerModeTest {

    /**
     * Options as -Xrunjdwp gives them. A null server leaves the key out, as when the option is
     * missing.
     */
    private static Properties jdwp(String address, String server) {
        Properties p = new Properties();
        p.setProperty("transport", "dt_socket");
        p.setProperty("address", address);
        if (server != null) {
            p.setProperty("server", server);
        }
        return p;
    }

    @Test
    void serverModeRefusesAnotherHost() {
        DebugHandler handler = new DebugHandler(null);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> handler.validateJdwpParameters(jdwp("192.0.2.1:8000", "y")));
        assertEquals("You can only specify the local host for debugging in server mode", e.getMessage());
        // With no server option the local-host rule still applies. With server=n another host is
        // accepted.
        assertThrows(IllegalArgumentException.class, () -> handler.validateJdwpParameters(jdwp("192.0.2.1:8000", null)));
        handler.validateJdwpParameters(jdwp("192.0.2.1:8000", "n"));
    }
}
