package com.sun.kvem.environment;

import java.io.File;

/**
 * Directories of the toolkit installation, below {@link KvemHome#HOME}.
 */
public final class ToolkitDirs {

    /** The toolkit's library directory (module tree, images). */
    public static final String LIB = KvemHome.HOME + File.separator + "toolkit-lib";

    /** The directory of the API jars that devices may have on their boot class path. */
    public static final String API = LIB + File.separator + "api";

    /**
     * No instances; both paths are computed once, from HOME, when the class loads.
     */
    private ToolkitDirs() {
    }
}
