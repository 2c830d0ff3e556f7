package com.sun.jme.toolkit.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.oracle.midp.ams.headless.AmsTestHost;
import com.oracle.midp.ams.headless.DemoMidlets;
import com.sun.jme.remoting.DefaultNamedObjectRegistry;
import com.sun.jme.remoting.RemotingHandler;
import com.sun.jme.services.appmanager.AppManagerService;
import com.sun.jme.services.connmanager.ConnectionManagerService;
import com.sun.jme.toolkit.bridge.midletmanager.AppManagerAdapter;
import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.remoting.client.api.CallbackRegistration;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;
import com.sun.jme.toolkit.ueiproxy.RunOptions;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Run MIDlet suite: AmsExecImpl installs, runs, stops and removes a suite through the device's AppManager. */
class AmsExecImplTest {

    /** The device's object server as the action sees it: its AppManager and callbacks on it. */
    static ObjectServerConnection deviceConnection(AppManagerAdapter appManager, BlockingQueue<Object> done) {
        // Only "AppManager" is found. Callbacks registered by add and remove names go straight to
        // the adapter, and the CallbackRegistration form fails. Each unregistration is put into
        // done to mark an action finished.
        return new ObjectServerConnection() {
            public <T> T findObject(Class<T> type, String name) {
                return "AppManager".equals(name) ? type.cast(appManager) : null;
            }
            public <L> void registerCallback(String name, Class<L> type, L listener, CallbackRegistration r) {
                throw new UnsupportedOperationException();
            }
            public <L> void registerCallback(String name, Class<L> type, L listener, String add, String remove) {
                appManager.addAppEventListener((AppEventListener) listener);
            }
            public void unregisterCallback(String name, Object listener) {
                appManager.removeAppEventListener((AppEventListener) listener);
                done.add(listener);
            }
            public boolean isAlive() { return true; }
            public void addConnectionListener(ObjectServerConnectionListener l) { }
            public void removeConnectionListener(ObjectServerConnectionListener l) { }
            public void close() { }
        };
    }

    @Test
    void installsRunsStopsAndRemovesASuiteOnTheDevice(@TempDir Path dir) throws Exception {
        AmsTestHost host = new AmsTestHost(dir);
        Socket socket;
        // The host reports the port it picked as one int on the notify socket; accept gives up
        // after 20 s.
        try (ServerSocket notify = new ServerSocket(0)) {
            host.start("-Dodt.port=0", "-Dodt.notify.port=" + notify.getLocalPort());
            notify.setSoTimeout(20000);
            try (Socket s = notify.accept()) {
                socket = new Socket("localhost", new DataInputStream(s.getInputStream()).readInt());
            }
        }
        AmsExecImpl ams = null;
        try {
            DefaultNamedObjectRegistry registry = new DefaultNamedObjectRegistry();
            // Stub classes are registered before the handler is made from the socket's streams.
            registry.registerObjectStubClass("AppManager", AppManagerService.class);
            registry.registerObjectStubClass("ConnectionManager", ConnectionManagerService.class);
            RemotingHandler remoting = RemotingHandler.createInstance(registry, socket.getInputStream(),
                    socket.getOutputStream());
            // The dispatching loop runs on its own thread, started before the first remote call.
            new Thread(remoting::executeDispatchingLoop).start();
            ((ConnectionManagerService) remoting.getRemoteObject("ConnectionManager")).initializeConnection();
            AppManagerService service = (AppManagerService) remoting.getRemoteObject("AppManager");
            AppManagerAdapter appManager = new AppManagerAdapter(service);
            // Registering the adapter as observer is what lets AMS events reach the listener
            // below.
            service.addAppStateObserver(appManager);
            BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
            appManager.addAppEventListener(new AppEventListener() {
                public void handleAppEvent(int eventType, String systemId, int suiteId) { }
                public void handleAmsEvent(byte[] data, int event) { events.add(event); }
            });

            BlockingQueue<Object> done = new LinkedBlockingQueue<>();
            ams = new AmsExecImpl(null, deviceConnection(appManager, done), false, "MIDP-2.1");
            new Thread(ams).start();
            String hello = DemoMidlets.class.getName() + "$Hello";
            // Each step waits for its AMS event, then for the listener to be unregistered. The
            // next put therefore starts only after the previous action finished.
            ams.put(new AmsEvent(dir.resolve("demo.jad").toString(), "maximum"));
            assertEquals(1, events.poll(20, TimeUnit.SECONDS));
            assertNotNull(done.poll(20, TimeUnit.SECONDS));
            ams.put(new AmsEvent(AmsEvent.RUN, "Demo", "Acme", hello, new RunOptions()));
            assertEquals(258, events.poll(20, TimeUnit.SECONDS));
            assertNotNull(done.poll(20, TimeUnit.SECONDS));
            ams.put(new AmsEvent(2, "Demo", "Acme", hello));
            assertEquals(513, events.poll(20, TimeUnit.SECONDS));
            assertNotNull(done.poll(20, TimeUnit.SECONDS));
            ams.put(new AmsEvent(4, "Demo", "Acme"));
            assertEquals(256, events.poll(20, TimeUnit.SECONDS));
            assertNotNull(done.poll(20, TimeUnit.SECONDS));
            remoting.stopDispatchingLoop();
        } finally {
            // Stops the action thread, closes the socket and stops the host, even when a step
            // fails.
            if (ams != null) ams.stop();
            socket.close();
            host.stop();
        }
    }
}
