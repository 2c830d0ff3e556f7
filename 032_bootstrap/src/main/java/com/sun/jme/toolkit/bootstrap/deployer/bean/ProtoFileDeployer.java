/*
 * Handles ".proto" files, each of which defines a new deployable file type. The extension passed
 * in becomes the extension of a new ProtoBeanFileDeployer, whose prototype properties are the
 * file's contents. That deployer is registered with the inherited deployerManager.
 */
package com.sun.jme.toolkit.bootstrap.deployer.bean;

import com.sun.jme.toolkit.bootstrap.AbstractFileDeployer;
import com.sun.jme.toolkit.bootstrap.FileUtils;
import com.sun.jme.toolkit.bootstrap.Namespace;
import com.sun.jme.toolkit.bootstrap.ObjectConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ProtoFileDeployer extends AbstractFileDeployer  {

    final static Logger LOGGER = Logger.getLogger(ProtoFileDeployer.class);

    public ObjectConfiguration deploy(String id, Properties p, File file, String ext, Namespace namespace) throws IOException {
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Deploying prototype " + ext);
        }
        Properties properties = FileUtils.readProperties(file, p);
        deployerManager.addFileDeployer(new ProtoBeanFileDeployer(ext, properties));
        
        // A prototype creates no object of its own, so no configuration is returned.
        return null;
    }
    
   public String fileExtension() {
        return "proto";
    }

}
