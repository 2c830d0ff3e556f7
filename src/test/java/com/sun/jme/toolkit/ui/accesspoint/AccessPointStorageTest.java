/*
 * Checks that access point proxies registered on the AccessPointProxyServer singleton are written
 * by AccessPointStorage as one property file each under a temporary root, read back filtered by
 * subscriber, and deleted by id. Each test reuses the server from getInstance() when there is one,
 * otherwise creates it, and empties it first so proxies left by the other test do not count. The
 * after-all hook clears the static INSTANCE field by reflection so the server made here is not
 * left behind.
 */
package com.sun.jme.toolkit.ui.accesspoint;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.ui.accesspoint.api.AccessPoint;
import com.sun.jme.toolkit.ui.accesspoint.api.NetworkInterfaceSelector;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Access points are saved to the property directory and restored from it, each SIM seeing its own. */
class AccessPointStorageTest {

    @TempDir File dir;

    /**
     * Every proxy built here has the psd bearer, the proxy:8080 HTTP proxy and a disconnected
     * state; only id, subscriber and name vary.
     */
    static DefaultAccessPointGuiProxy proxy(int id, int subscriber, String name) {
        DefaultAccessPointGuiProxy proxy = new DefaultAccessPointGuiProxy();
        proxy.setId(id);
        proxy.setSubscriberId(subscriber);
        proxy.setName(name);
        proxy.setBearerType("psd");
        proxy.setHttpProxy("proxy:8080");
        proxy.setConnected(false);
        return proxy;
    }

    @AfterAll
    static void dropServer() throws Exception {
        Field instance = AccessPointProxyServer.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    void savesAndRestoresAccessPointsPerSim() {
        AccessPointProxyServer server = AccessPointProxyServer.getInstance() != null
                ? AccessPointProxyServer.getInstance() : new AccessPointProxyServer();
        server.removeAccessPoints();
        AccessPointStorage.setRootDirectory(dir);
        server.addAccessPointProxy(proxy(1, -1, "Office"));
        server.addAccessPointProxy(proxy(2, 1, "Home"));
        AccessPointStorage.storeAccessPoints();
        assertEquals(2, AccessPointStorage.getPropertyFiles().length);

        // Loading for subscriber 0 shows one of the two stored proxies, the one built with
        // subscriber -1; Home, built with subscriber 1, is left out.
        AccessPointStorage.loadAccessPoints(AccessPointStorage.getPropertyFiles(), 0);
        AccessPointProxy[] shown = server.getAccessPointProxy();
        assertEquals(1, shown.length);
        AccessPoint office = shown[0].getAccessPointInfo();
        assertEquals("Office", office.getName());
        assertEquals("proxy:8080", office.getHttpProxy());
        assertSame(NetworkInterfaceSelector.DISCONNECTED, office.getNetworkInterface());
        assertFalse(office.isConnected());
        // Subscriber 1 maps to both stored ids.
        assertArrayEquals(new int[] {1, 2}, AccessPointProxyServer.getAccessPointsForSubscriber(1));

        AccessPointStorage.remove(2);
        assertFalse(AccessPointStorage.getFile(2).exists());
    }

    @Test
    void infoOfAnUnknownAccessPointIsEmpty() {
        AccessPointProxyServer server = AccessPointProxyServer.getInstance() != null
                ? AccessPointProxyServer.getInstance() : new AccessPointProxyServer();
        server.removeAccessPoints();
        server.addAccessPointProxy(proxy(1, -1, "Office"));
        assertTrue(AccessPointProxyServer.getInfo(1).length > 0);
        assertEquals(0, AccessPointProxyServer.getInfo(2).length);
    }
}
