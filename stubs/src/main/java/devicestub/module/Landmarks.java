// Stand-in for the module's landmark stores (natives of NativeLcsMethods): named stores of landmarks and categories in memory.
package devicestub.module;

import com.galsatia.location.j2me.CategoryData;
import com.galsatia.location.j2me.LandmarkData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class Landmarks {

    private static final byte OK = 0, UNAVAILABLE = 1, ALREADY_EXISTS = 6, NOT_FOUND = 7, INVALID_CATEGORY = 8,
            NOT_SUPPORTED = 11;
    /** The default store has no name. */
    private static final String DEFAULT = "";

    private static final class Store {
        final List<LandmarkData> marks = new ArrayList<>();
        final Map<Character, Set<String>> markCategories = new LinkedHashMap<>();
        final Set<String> categories = new LinkedHashSet<>();
    }

    private static final Map<String, Store> stores = new LinkedHashMap<>();
    private static char nextId;
    /** The listing in progress: each call returns its next element, NOT_FOUND after the last. */
    private static String cursorKey;
    private static Iterator<?> cursor;

    static {
        stores.put(DEFAULT, new Store());
    }

    private Landmarks() {
    }

    private static Store store(String name) {
        return stores.get(name == null ? DEFAULT : name);
    }

    public static synchronized byte nLcsAl_LmsIsLandmarkStoreAvailable(String name) {
        return store(name) != null ? OK : UNAVAILABLE;
    }

    public static synchronized byte nLcsAl_LmsCreateLandmarkStore(String name) {
        if (stores.containsKey(name)) {
            return ALREADY_EXISTS;
        }
        stores.put(name, new Store());
        return OK;
    }

    public static synchronized byte nLcsAl_LmsDeleteLandmarkStore(String name) {
        if (DEFAULT.equals(name)) {
            return NOT_SUPPORTED;
        }
        stores.remove(name);
        return OK;
    }

    public static synchronized byte nLcsAl_LmsListLandmarkStores(LandmarkData object) {
        List<String> names = new ArrayList<>(stores.keySet());
        names.remove(DEFAULT);
        Object next = next("stores", names);
        if (next == null) {
            return NOT_FOUND;
        }
        object.setName((String) next);
        return OK;
    }

    public static synchronized byte nLcsAl_LmsAddLandmark(String name, LandmarkData object, String category) {
        Store store = store(name);
        if (store == null) {
            return UNAVAILABLE;
        }
        if (category != null && !store.categories.contains(category)) {
            return INVALID_CATEGORY;
        }
        char id = (Character) get(object, "landmarkID");
        if (!store.markCategories.containsKey(id)) {
            id = nextId++;
            set(object, "landmarkID", id);
            LandmarkData copy = new LandmarkData();
            copy(object, copy);
            store.marks.add(copy);
            store.markCategories.put(id, new LinkedHashSet<>());
        }
        if (category != null) {
            store.markCategories.get(id).add(category);
        }
        return OK;
    }

    public static synchronized byte nLcsAl_LmsGetAllLandmarks(String name, LandmarkData object) {
        return find("all" + name, name, m -> true, object);
    }

    public static synchronized byte nLcsAl_LmsGetNameCatLandmarks(String name, String category, String markName,
            LandmarkData object) {
        Store store = store(name);
        return find("name" + name + category + markName, name,
                m -> (category == null || store.markCategories.get(id(m)).contains(category))
                        && (markName == null || markName.equals(m.getName())), object);
    }

    /** LandmarkStore passes the area as minimum and maximum latitude, then minimum and maximum longitude. */
    public static synchronized byte nLcsAl_LmsGetRangeLandmarks(String name, String category, double minLatitude,
            double maxLatitude, double minLongitude, double maxLongitude, LandmarkData object) {
        Store store = store(name);
        // An area whose minimum longitude exceeds its maximum, which JSR-179 treats as crossing
        // the 180th meridian, matches no landmark here, because both longitude bounds must hold at
        // once.
        return find("range" + name + category + minLatitude + maxLatitude + minLongitude + maxLongitude, name, m -> {
            double lat = (Double) get(m, "latitude");
            double lon = (Double) get(m, "longitude");
            return (category == null || store.markCategories.get(id(m)).contains(category))
                    && lat >= minLatitude && lat <= maxLatitude && lon >= minLongitude && lon <= maxLongitude;
        }, object);
    }

    public static synchronized byte nLcsAl_LmsUpdateLandmark(String name, LandmarkData object) {
        LandmarkData stored = byId(name, id(object));
        if (stored == null) {
            return NOT_FOUND;
        }
        copy(object, stored);
        return OK;
    }

    public static synchronized byte nLcsAl_LmsDeleteLandmark(String name, LandmarkData object) {
        LandmarkData stored = byId(name, id(object));
        if (stored == null) {
            return NOT_FOUND;
        }
        store(name).marks.remove(stored);
        store(name).markCategories.remove(id(object));
        return OK;
    }

    public static synchronized byte nLcsAl_LmsAddCategory(String name, String category) {
        Store store = store(name);
        if (store == null) {
            return UNAVAILABLE;
        }
        return store.categories.add(category) ? OK : ALREADY_EXISTS;
    }

    public static synchronized byte nLcsAl_LmsDeleteCategory(String name, String category) {
        Store store = store(name);
        if (store == null) {
            return UNAVAILABLE;
        }
        store.categories.remove(category);
        store.markCategories.values().forEach(c -> c.remove(category));
        return OK;
    }

    public static synchronized byte nLcsAl_LmsRemoveLandmarkFromCategory(String name, LandmarkData landmark, String category) {
        Set<String> categories = store(name) == null ? null : store(name).markCategories.get(id(landmark));
        if (categories == null) {
            return NOT_FOUND;
        }
        categories.remove(category);
        return OK;
    }

    public static synchronized byte nLcsAl_LmsGetCategories(String name, CategoryData object) {
        Store store = store(name);
        Object next = next("categories" + name, store == null ? new ArrayList<>() : new ArrayList<>(store.categories));
        if (next == null) {
            return NOT_FOUND;
        }
        set(object, "category", next);
        return OK;
    }

    public static synchronized byte nLcsAlLandmarkExistsInStore(String name, char landmarkId) {
        return byId(name, landmarkId) != null ? OK : NOT_FOUND;
    }

    private static byte find(String key, String name, Predicate<LandmarkData> filter, LandmarkData object) {
        Store store = store(name);
        if (store == null) {
            return UNAVAILABLE;
        }
        List<LandmarkData> found = new ArrayList<>();
        for (LandmarkData m : store.marks) {
            if (filter.test(m)) {
                found.add(m);
            }
        }
        Object next = next(key, found);
        if (next == null) {
            return NOT_FOUND;
        }
        copy((LandmarkData) next, object);
        return OK;
    }

    /** The next element of the listing named key; starts the listing over items if it is a new one. */
    private static Object next(String key, List<?> items) {
        if (!key.equals(cursorKey)) {
            cursorKey = key;
            cursor = items.iterator();
        }
        if (cursor.hasNext()) {
            return cursor.next();
        }
        cursorKey = null;
        return null;
    }

    private static LandmarkData byId(String name, char id) {
        Store store = store(name);
        if (store != null) {
            for (LandmarkData m : store.marks) {
                if (id(m) == id) {
                    return m;
                }
            }
        }
        return null;
    }

    private static char id(LandmarkData m) {
        return (Character) get(m, "landmarkID");
    }

    /** LandmarkData and CategoryData carry their values in fields, as the native side sees them. */
    private static void copy(Object from, Object to) {
        for (Field f : from.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                set(to, f.getName(), get(from, f.getName()));
            }
        }
    }

    private static Object get(Object o, String field) {
        try {
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object o, String field, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
