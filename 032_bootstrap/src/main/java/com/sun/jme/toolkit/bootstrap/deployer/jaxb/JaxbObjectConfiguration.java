package com.sun.jme.toolkit.bootstrap.deployer.jaxb;

import com.sun.jme.toolkit.bootstrap.Namespace;
import com.sun.jme.toolkit.bootstrap.PropertyExpansionHelper;
import com.sun.jme.toolkit.bootstrap.deployer.bean.BeanFile;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.stream.XMLInputFactory;

import org.apache.log4j.Logger;

/**
 * Object configuration whose instance is read from and written back to XML files through JAXB.
 */
public class JaxbObjectConfiguration extends BeanFile {

    final static Logger LOGGER = Logger.getLogger(JaxbObjectConfiguration.class);

    private File file;
    private String defaultFile;
    // defines list of JAXB annotated classes which will define the jaxb context.
    private String boundClasses;
    /**
     * Set true only when a directory is unmarshalled and never reset; it switches tryInvoke and
     * flush to map handling.
     */
    private transient boolean isMap;
    private JAXBContext jaxbContext;
    
    /**
     * Reads the JAXB specific properties .file, .default-file and .bound-classes.
     */
    protected void init(Properties jaxbProperties, Namespace namespace) {
        // Common dotted properties are parsed first; validate is overridden empty, so neither
        // .class nor .factory is required here.
        super.init(jaxbProperties, namespace);

        String propertyValue = jaxbProperties.getProperty(".file");
        if (propertyValue == null)
            throw new IllegalArgumentException();

        // ${name} placeholders come from system properties, e.g. "${user.home}/a.xml" with
        // user.home=/h gives /h/a.xml.
        file = new File(PropertyExpansionHelper.expandProperties(propertyValue,
                System.getProperties()));
        
        defaultFile = jaxbProperties.getProperty(".default-file");

        if (defaultFile != null) {
            defaultFile = PropertyExpansionHelper.expandProperties(defaultFile,
                    System.getProperties());
        }

        // Mandatory comma-separated list of class names for the JAXB context.
        propertyValue = jaxbProperties.getProperty(".bound-classes");
        if (propertyValue == null)
            throw new IllegalArgumentException();

        boundClasses = propertyValue;
    }

    /**
     * Creates JAXBContext and (re)creates the object referenced by this object
     * configuration. If the file is missing and no default file is set,
     * instantiation will delegate to the standard instantiation procedure.
     */
    protected Object instantiate(ClassLoader classLoader, String className) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        // Rebuilt on every call with the given loader; it must exist before unmarshalling.
        jaxbContext = JaxbHelper.context(classLoader, boundClasses);
        // Order: .file, then .default-file; plain instantiation happens only when no default file
        // is set.
        instance = unmarshal(file);
        if (instance != null)
            return instance;
        if (defaultFile != null) {
            instance = unmarshal(new File(defaultFile));
            if (instance != null)
                return instance;
            throw new InstantiationException("Could not unmarshal object from file " + defaultFile);
        } else {
            return super.instantiate(classLoader, className);
        }
    }
    
    /**
     * Overridden because we do no validation in JaxbObjectConfiguration
     */
    protected void validate() {
    }

    /**
     * Tries to invoke method on the unmashalled element. If this element is a
     * directory then there will be more than one element unmarshalled and all
     * of them will be stored in a HashMap.
     */
    public void tryInvoke(String methodName, String value) throws Exception {
        if (!isMap) {
            super.tryInvoke(methodName, value);
        } else {
            // In map mode the instance maps file names to objects, and each object receives the
            // same value.
            Map map = (Map) instance;
            Iterator values = map.values().iterator();
            while (values.hasNext()) {
                Object v = values.next();
                tryInvoke(null, value, v);
            }
        }
    }

    /**
     * (re) create the object instance saved by this object configuration.
     * 
     * @param file
     *            containing the persisted instance.
     * @return instance
     * @throws InstantiationException
     */
    private Object unmarshal(File file) throws InstantiationException {
        // A missing path yields null, so instantiate falls back to the next source.
        if (!file.exists()) {
            return null;
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Unmarshalling object from file " + file);
        }

        if (file.isDirectory()) {
            isMap = true;
            Map o = new HashMap();
            File[] listFiles = file.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".xml");
                }
            });
            for (int i = 0; i < listFiles.length; i++) {
                File f = listFiles[i];
                Object oi = unmarshalFile(f);
                
                // Key is the file name minus ".xml", e.g. "a.xml" becomes "a"; a file that fails
                // to parse is not stored.
                if (oi != null)
                    o.put(f.getName().substring(0, f.getName().length()-4), oi);
            }
            return o;
        } else {
            Object o = unmarshalFile(file);
            if (o == null)
                throw new InstantiationException("Could not unmarshal object from file " + file);
            return o;
        }
    }

    private Object unmarshalFile(File file) throws InstantiationException {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            // external entities and DTDs are not resolved
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            // Any failure, including a null context, ends in null rather than an exception.
            return jaxbContext.createUnmarshaller().unmarshal(inputFactory.createXMLStreamReader(fileReader));
        } catch (Exception e) {
            // ignore for the time being..
            return null;
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    /* ignore */
                }
            }
        }
    }

    /**
     * Persists the instance. In the map case every entry is written to its own
     * file named after the entry key.
     * 
     * @throws IOException
     */
    public void flush() throws IOException {
        if (instance == null) {
            return;
        }
        if (isMap) {
            file.mkdirs();
            HashMap hm = (HashMap) instance;
            Iterator iterator = hm.keySet().iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                Object o = hm.get(name);
                // Mirrors unmarshal: key "a" is written to a.xml, so a round trip keeps the keys.
                File f = new File(file, name + ".xml");
                marshalFile(f, o);
            }
        } else {
            // A bare file name has no parent and is written relative to the working directory.
            File parentDir = file.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }
            marshalFile(file, instance);
        }
    }

    /**
     * Overwrites f; any marshalling error is rethrown as an IOException with the original cause,
     * and the writer is always closed.
     */
    private void marshalFile(File f, Object object) throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Marshalling object to file " + f);
        }
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(f);
            jaxbContext.createMarshaller().marshal(object, fileWriter);
        } catch (Exception e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    /* ignore */
                }
            }
        }
    }

}
