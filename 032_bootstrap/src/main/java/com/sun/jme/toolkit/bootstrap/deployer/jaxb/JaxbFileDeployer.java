/*
 * Deploys ".jaxb" files through BeanFileDeployer's reading path, but builds a
 * JaxbObjectConfiguration and passes null instead of the caller's properties.
 */
package com.sun.jme.toolkit.bootstrap.deployer.jaxb;

import com.sun.jme.toolkit.bootstrap.Namespace;
import com.sun.jme.toolkit.bootstrap.ObjectConfiguration;
import com.sun.jme.toolkit.bootstrap.deployer.bean.BeanFileDeployer;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class JaxbFileDeployer extends BeanFileDeployer {

    public String fileExtension() {
        return "jaxb";
    }

    public ObjectConfiguration deploy(String id, Properties p, File file, String ext, Namespace namespace) throws IOException {
        return init(null, file, new JaxbObjectConfiguration(), namespace);
    }
}
