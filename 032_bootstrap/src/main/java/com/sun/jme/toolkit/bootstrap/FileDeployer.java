/*
 * Converts one object file into an ObjectConfiguration. DeployerManager selects the deployer by
 * matching the fileExtension value.
 */
package com.sun.jme.toolkit.bootstrap;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public interface FileDeployer {

    ObjectConfiguration deploy(String parent,
                 Properties dirConfig,
                 File objectFile,
                 String objectName,
                 Namespace namespace)
            throws IOException;

    String fileExtension();

}
