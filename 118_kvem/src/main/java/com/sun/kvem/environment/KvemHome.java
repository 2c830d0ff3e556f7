package com.sun.kvem.environment;

import java.io.File;

/**
 * The toolkit's installation directory: the system property "emulator.home", or else the
 * directory the program was started in.
 */
public final class KvemHome {

    /**
     * Read once when the class loads; later changes to the property are not seen.
     */
    public static final String HOME =
            new File(System.getProperty("emulator.home", "")).getAbsolutePath();

    private KvemHome() {
    }
}
