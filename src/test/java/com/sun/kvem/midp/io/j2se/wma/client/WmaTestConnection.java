package com.sun.kvem.midp.io.j2se.wma.client;

import com.sun.jme.toolkit.jsr120.server.WmaServer;
import com.sun.jme.toolkit.remoting.client.api.CallbackRegistration;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;
import com.sun.jme.toolkit.wmatool.impl.WMAToolImpl;

import java.io.FileReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Test stand-in for the connection to the device manager: its objects live in
 * this process ("WmaServer" on a free CBS port, with the shipped jsr120 settings)
 * and callbacks are registered on them directly.
 */
public class WmaTestConnection implements ObjectServerConnection {

    public final Map<String, Object> objects = new HashMap<String, Object>();

    private final Map<Object, Callable<Void>> registrations = new HashMap<Object, Callable<Void>>();

    public final WmaServer wmaServer = new WmaServer();

    public final int cbsPort;

    public WmaTestConnection() throws Exception {
        Properties settings = new Properties();
        // The path is relative, so the tests must run from the project root.
        try (Reader in = new FileReader("toolkit-lib/modules/system.properties")) {
            settings.load(in);
        }
        // Copies the settings into the JVM-wide system properties, where they stay for later
        // tests.
        System.getProperties().putAll(settings);
        // Port 0 lets the OS pick a free port. The socket is closed so that WmaServer can bind
        // that port.
        try (ServerSocket free = new ServerSocket(0)) {
            cbsPort = free.getLocalPort();
        }
        // Set before start so that the server uses this port.
        System.setProperty("jsr120.cbs-server.port", String.valueOf(cbsPort));
        wmaServer.start();
        objects.put("WmaServer", wmaServer);
    }

    /**
     * The tool gets its own bridge on this connection, so the tool and the emulator share one
     * WmaServer.
     */
    public WMAToolImpl startTool(String requestedPhoneNumber) throws Exception {
        WMAClientBridge bridge = new WMAClientBridge();
        bridge.setDeviceManagerConnection(this);
        bridge.setRequestedPhoneNumber(requestedPhoneNumber);
        WMAToolImpl tool = new WMAToolImpl();
        tool.setWmaClientBridge(bridge);
        tool.start();
        return tool;
    }

    public <T> T findObject(Class<T> type, String name) {
        return type.cast(objects.get(name));
    }

    public <L> void registerCallback(String name, Class<L> type, L listener,
            CallbackRegistration registration) throws Exception {
        Object source = objects.get(name);
        registration.registerWith(listener, source);
        // The undo is kept per listener, and registering the same listener again replaces it.
        registrations.put(listener, () -> { registration.unregisterFrom(listener, source); return null; });
    }

    public <L> void registerCallback(String name, Class<L> type, L listener,
            String registerMethod, String removeMethod) throws Exception {
        Object source = objects.get(name);
        // Looks up a public method by name whose parameter is exactly the listener type.
        source.getClass().getMethod(registerMethod, type).invoke(source, listener);
        registrations.put(listener, () -> {
            source.getClass().getMethod(removeMethod, type).invoke(source, listener); return null; });
    }

    public void unregisterCallback(String name, Object listener) throws Exception {
        // Runs and forgets the undo stored at registration. Only registered listeners can be
        // removed.
        registrations.remove(listener).call();
    }

    /**
     * The objects live in this process, so the connection never drops and connection listeners are
     * ignored.
     */
    public boolean isAlive() {
        return true;
    }

    public void addConnectionListener(ObjectServerConnectionListener listener) {
    }

    public void removeConnectionListener(ObjectServerConnectionListener listener) {
    }

    public void close() {
    }
}
