package com.galsatia.location;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import devicehost.DeviceHost;

import java.time.Duration;
import java.util.Enumeration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LocationVendorTest {

    @BeforeAll
    static void device() {
        DeviceHost.loadNatives();
    }

    @Test
    void distanceAndAzimuthOnTheEllipsoid() {
        Coordinates helsinki = new Coordinates(60.1699, 24.9384, 0f);
        Coordinates tallinn = new Coordinates(59.4370, 24.7536, 0f);
        // The result must be within 500 m here and within 10 m on the repeat below. An azimuth
        // near 187° points a little west of due south.
        assertEquals(82308, helsinki.distance(tallinn), 500);
        assertEquals(187.32, helsinki.azimuthTo(tallinn), 0.1);
        assertEquals(82308, helsinki.distance(tallinn), 10);
        // nearly antipodal points: the iteration does not converge, but the call returns
        Coordinates a = new Coordinates(0, 0, 0f);
        Coordinates b = new Coordinates(0.5, 179.7, 0f);
        // Near-antipodal points keep the iteration from converging, so the test only checks that
        // each call ends within 10 s.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> a.distance(b));
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> a.azimuthTo(b));
    }

    @Test
    void convertCarriesRoundedUnitsAndWritesNoExponent() {
        // 59.99999999° rounds to 60.0 seconds, which carries into minutes and degrees. The result
        // is 60:00:00.0, not 59:59:60.0.
        assertEquals("60:00:00.0", Coordinates.convert(59.99999999, Coordinates.DD_MM_SS));
        // 0.999999999° is 59.99999994 minutes, which rounds to 60.0 and carries to 1:00.0.
        assertEquals("1:00.0", Coordinates.convert(0.999999999, Coordinates.DD_MM));
        // 0.000001° is 0.00006 minutes, written in decimal rather than as 6.0E-5.
        assertEquals("10:00.00006", Coordinates.convert(10.000001, Coordinates.DD_MM));
    }

    @Test
    void storeAddsListsAndDeletesLandmarksWithTheirAddress() throws Exception {
        LandmarkStore.createLandmarkStore("trips");
        LandmarkStore store = LandmarkStore.getInstance("trips");
        store.addCategory("cafe");
        // Adding a category name twice is rejected.
        assertThrows(IllegalArgumentException.class, () -> store.addCategory("cafe"));
        AddressInfo address = new AddressInfo();
        address.setField(2, "Pohjoisesplanadi 1");
        address.setField(4, "Helsinki");
        // Field 18 is outside the accepted index range.
        assertThrows(IllegalArgumentException.class, () -> address.setField(18, "x"));
        // An empty description stays "" while a null one stays null (see harbour below).
        Landmark cafe = new Landmark("Kappeli", "", new QualifiedCoordinates(60.1675, 24.9490, 5f, 10f, 10f), address);
        store.addLandmark(cafe, "cafe");
        store.addLandmark(new Landmark("Harbour", null, null, null), null);
        // A landmark cannot be added under a category that does not exist.
        assertThrows(IllegalArgumentException.class, () -> store.addLandmark(new Landmark("X", null, null, null), "bar"));

        Enumeration cafes = store.getLandmarks("cafe", null);
        Landmark found = (Landmark) cafes.nextElement();
        assertFalse(cafes.hasMoreElements());
        assertEquals("Kappeli", found.getName());
        assertEquals("", found.getDescription());
        assertEquals("Helsinki", found.getAddressInfo().getField(4));
        assertEquals(60.1675, found.getQualifiedCoordinates().getLatitude(), 1e-9);
        Landmark harbour = (Landmark) store.getLandmarks(null, "Harbour").nextElement();
        assertNull(harbour.getDescription());
        assertNull(harbour.getQualifiedCoordinates());
        // The box covers latitude 60–60.5 and longitude 24.5–25.5. Only Kappeli falls inside,
        // since Harbour has no coordinates.
        assertEquals(1, count(store.getLandmarks(null, 60.0, 60.5, 24.5, 25.5)));
        assertArrayEquals(new String[] { "trips" }, LandmarkStore.listLandmarkStores());

        store.deleteLandmark(found);
        // With its only landmark gone, a category query returns null, not an empty enumeration.
        assertNull(store.getLandmarks("cafe", null));
        assertEquals(1, count(store.getLandmarks()));
        LandmarkStore.deleteLandmarkStore("trips");
        assertNull(LandmarkStore.getInstance("trips"));
    }

    /**
     * Accepts null, since store queries return null when nothing matches.
     */
    private static int count(Enumeration e) {
        int n = 0;
        for (; e != null && e.hasMoreElements(); e.nextElement()) {
            n++;
        }
        return n;
    }
}
