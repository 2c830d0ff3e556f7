/*
 * Deploys ".bean" files by reading each file's properties, with the caller's properties also
 * passed in, and initialising a fresh BeanFile from them.
 */
package com.sun.jme.toolkit.bootstrap.deployer.bean;

import com.sun.jme.toolkit.bootstrap.AbstractFileDeployer;
import com.sun.jme.toolkit.bootstrap.FileUtils;
import com.sun.jme.toolkit.bootstrap.Namespace;
import com.sun.jme.toolkit.bootstrap.ObjectConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class BeanFileDeployer extends AbstractFileDeployer  {
    
    
   public String fileExtension() {
        return "bean";
    }

    public ObjectConfiguration deploy(String id, Properties p, File file, String ext, Namespace namespace) throws IOException {
        return init(p, file, new BeanFile(), namespace);
    }

    /**
     * Shared reading path; subclasses pass their own BeanFile subtype here, as JaxbFileDeployer
     * does.
     */
    protected ObjectConfiguration init(Properties properties, File file, BeanFile beanFile, Namespace namespace) throws IOException {
        Properties beanProperties = FileUtils.readProperties(file, properties);
        beanFile.init(beanProperties, namespace);
        return beanFile;
    }
}
