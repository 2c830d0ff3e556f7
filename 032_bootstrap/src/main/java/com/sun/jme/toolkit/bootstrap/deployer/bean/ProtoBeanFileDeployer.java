/*
 * Deploys files of an extension defined at run time. Each file is read together with the prototype
 * properties fixed at construction and built into a BeanFile. When the file names no parent, the
 * deployment id becomes the parent.
 */
package com.sun.jme.toolkit.bootstrap.deployer.bean;

import com.sun.jme.toolkit.bootstrap.FileDeployer;
import com.sun.jme.toolkit.bootstrap.FileUtils;
import com.sun.jme.toolkit.bootstrap.Namespace;
import com.sun.jme.toolkit.bootstrap.ObjectConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ProtoBeanFileDeployer implements FileDeployer {
    
    final static Logger LOGGER = Logger.getLogger(ProtoBeanFileDeployer.class);
    
    private String fileExtension;
    
    private Properties prototypeProperties;
    
    public ProtoBeanFileDeployer(String fileExtension, Properties prototypeProperties) {
        this.fileExtension = fileExtension;
        this.prototypeProperties = prototypeProperties;
    }
    
    public ObjectConfiguration deploy(String id, Properties p, File file, String ext, Namespace namespace) throws IOException {
        // The per-call properties p are not used here; the prototype properties captured by the
        // constructor take their place.
        Properties properties = FileUtils.readProperties(file, prototypeProperties);
        return beanFile(id, properties, namespace);
    }
    
    public ObjectConfiguration beanFile(String id, Properties properties, Namespace namespace) {
        BeanFile beanFile = newBeanFile();
        beanFile.init(properties, namespace);
        // The id becomes the parent only when neither the file nor the prototype set one.
        if (beanFile.getParent() == null) {
            beanFile.setParent(id);
        }
        
        return beanFile;
    }

    /**
     * Override point for subclasses that need a different BeanFile type.
     */
    protected BeanFile newBeanFile() {
        return new BeanFile();
    }

   
    public String fileExtension() {
        return fileExtension;
    }

    public Properties getPrototypeProperties() {
        return prototypeProperties;
    }
}
