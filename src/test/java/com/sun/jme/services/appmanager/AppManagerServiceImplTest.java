package com.sun.jme.services.appmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.oracle.midp.ams.headless.AmsTestHost;
import com.oracle.midp.ams.headless.DemoMidlets;
import com.sun.jme.remoting.DefaultNamedObjectRegistry;
import com.sun.jme.remoting.RemotingHandler;
import com.sun.jme.services.connmanager.ConnectionManagerService;
import com.sun.jme.toolkit.bridge.midletmanager.AppManagerAdapter;
import com.sun.jme.toolkit.device.appmanager.InstallException;
import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: the desktop's AppManager bridge drives the device's AMS over JME remoting and gets its events. */
class AppManagerServiceImplTest {

    @Test
    void desktopBridgeManagesSuitesOnTheDevice(@TempDir Path dir) throws Exception {
        AmsTestHost host = new AmsTestHost(dir);
        Socket socket;
        // the device tells its tooling port to the toolkit's notification port
        try (ServerSocket notify = new ServerSocket(0)) {
            // odt.port=0 lets the device pick its tooling port. It sends that port as one int to
            // the notify socket opened here.
            host.start("-Dodt.port=0", "-Dodt.notify.port=" + notify.getLocalPort());
            // Without a timeout, a device that never reports its port would hang the test.
            notify.setSoTimeout(20000);
            try (Socket s = notify.accept()) {
                // The notify connection is only needed for the port, so it is closed once the
                // tooling socket is open.
                socket = new Socket("localhost", new DataInputStream(s.getInputStream()).readInt());
            }
        }
        try {
            DefaultNamedObjectRegistry registry = new DefaultNamedObjectRegistry();
            registry.registerObjectStubClass("AppManager", AppManagerService.class);
            registry.registerObjectStubClass("ConnectionManager", ConnectionManagerService.class);
            RemotingHandler remoting = RemotingHandler.createInstance(registry, socket.getInputStream(),
                    socket.getOutputStream());
            new Thread(remoting::executeDispatchingLoop).start();
            ((ConnectionManagerService) remoting.getRemoteObject("ConnectionManager")).initializeConnection();
            AppManagerService service = (AppManagerService) remoting.getRemoteObject("AppManager");
            AppManagerAdapter adapter = new AppManagerAdapter(service);
            final BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
            final Map<Integer, String> suiteIds = new ConcurrentHashMap<>();
            // AMS events go to a queue for polling. App events map event type to system id, so a
            // later event of the same type replaces the earlier one.
            adapter.addAppEventListener(new AppEventListener() {
                public void handleAppEvent(int eventType, String systemId, int suiteId) {
                    suiteIds.put(eventType, systemId);
                }

                public void handleAmsEvent(byte[] data, int event) {
                    events.add(event);
                }
            });
            // Registering the adapter as observer is what carries device events to the listener
            // above.
            service.addAppStateObserver(adapter);

            int id = adapter.installMIDletSuite(dir.resolve("demo.jad").toString(), false);
            // poll returns null after 20 seconds, so a missing event fails the assertion instead
            // of hanging.
            assertEquals(AppManagerConstants.EVENT_APP_INSTALLED, events.poll(20, TimeUnit.SECONDS));
            DataInputStream list = new DataInputStream(new ByteArrayInputStream(adapter.getMIDletSuitesDescrs()));
            // The suite list is an int count followed by one UTF name per suite.
            assertEquals(1, list.readInt());
            assertEquals("Demo", list.readUTF());

            // The binary name of the nested MIDlet class, with $, is what the device loads.
            String hello = DemoMidlets.class.getName() + "$Hello";
            adapter.runMIDletSuite("Demo", "Acme", hello, 0);
            assertEquals(AppManagerConstants.EVENT_APP_STARTED, events.poll(20, TimeUnit.SECONDS));
            adapter.stopMIDletSuite("Demo", "Acme", hello);
            assertEquals(AppManagerConstants.EVENT_APP_STOPPED, events.poll(20, TimeUnit.SECONDS));
            adapter.removeMIDletSuite(id);
            assertEquals(AppManagerConstants.EVENT_APP_REMOVED, events.poll(20, TimeUnit.SECONDS));
            // the removal names the removed suite, as the install did
            assertEquals(String.valueOf(id), suiteIds.get(AppManagerConstants.EVENT_APP_REMOVED));
            assertEquals(0, new DataInputStream(new ByteArrayInputStream(adapter.getMIDletSuitesDescrs())).readInt());

            // A failed install both throws and sends its own error event.
            assertThrows(InstallException.class, () -> adapter.installMIDletSuite(dir.resolve("none.jad").toString(), false));
            assertEquals(AppManagerConstants.EVENT_APP_ERROR_INSTALLED, events.poll(20, TimeUnit.SECONDS));
            remoting.stopDispatchingLoop();
        } finally {
            // Runs even when an assertion fails, so the socket and the device host are always
            // released.
            socket.close();
            host.stop();
        }
    }
}
