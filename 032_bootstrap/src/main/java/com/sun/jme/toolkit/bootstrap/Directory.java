/*
 * Module whose imported module names come from conf/modules under a directory. getImportedModules
 * returns null until initImports has found and read that file.
 */
package com.sun.jme.toolkit.bootstrap;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Directory extends Module {

    private List<String> importedModules;

    /**
     * A missing file leaves the list unchanged, which is null unless it was set earlier.
     */
    void initImports(File modDir) throws IOException {
        File modFile = importedModulesFile(modDir);
        if (modFile.exists()) {
            importedModules = FileUtils.readListFromFile(modFile);
        }
    }
    
    @Override
    public List<String> getImportedModules() {
        return importedModules;
    }

    private static final String MODULES_FILE = "modules";

    /**
     * Resolves to launcherDir/conf/modules.
     */
    public static File importedModulesFile(File launcherDir) {
        return new File(launcherDir, "conf/" + MODULES_FILE);
    }
    
}
