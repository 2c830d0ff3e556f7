package com.sun.jme.toolkit.bootstrap.deployer.xml;

import com.sun.jme.toolkit.bootstrap.AbstractFileDeployer;
import com.sun.jme.toolkit.bootstrap.Namespace;
import com.sun.jme.toolkit.bootstrap.ObjectConfiguration;
import com.sun.jme.toolkit.bootstrap.deployer.bean.ProtoBeanFileDeployer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Deploys a bean definition written in the XML form of java.util.Properties; the keys are those
 * of a .bean file.
 */
public class XmlFileDeployer extends AbstractFileDeployer {

    public String fileExtension() {
        return "xml";
    }

    public ObjectConfiguration deploy(String parent, Properties dirConfig, File file, String objectName, Namespace namespace) throws IOException {
        // dirConfig serves as defaults: keys in the file override it, and lookups of other keys
        // fall through to it.
        Properties properties = new Properties(dirConfig);
        InputStream in = new FileInputStream(file);
        try {
            properties.loadFromXML(in);
        } finally {
            // Closed in finally, so a malformed file does not leave the stream open.
            in.close();
        }
        return new ProtoBeanFileDeployer(fileExtension(), dirConfig).beanFile(parent, properties, namespace);
    }
}
