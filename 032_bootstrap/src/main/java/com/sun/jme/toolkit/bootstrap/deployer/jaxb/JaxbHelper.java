package com.sun.jme.toolkit.bootstrap.deployer.jaxb;

import com.sun.jme.toolkit.bootstrap.StringUtils;

import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

public class JaxbHelper {
    
    private static final Logger LOGGER = Logger.getLogger(JaxbHelper.class);

    /**
     * Tries to create JAXBContext instance using the given ClassLoader and given names of JAXB annotated classes.
     * Method will return null if creating the context fails.
     * @param classLoader ClassLoader used to load JAXB annotated classes.
     * @param boundClasses comma separated list of full qualified class names. 
     * @return JAXBContext instance or null.
     * @throws ClassNotFoundException
     */
    static JAXBContext context(ClassLoader classLoader, String boundClasses) throws ClassNotFoundException {
        // Only JAXBException is caught; a ClassNotFoundException from loading a listed class
        // propagates to the caller.
        try {
            List<String> classNames = StringUtils.parseList(boundClasses);
            // Classes keep the order of the list, e.g. "a.A, b.B" gives [A, B].
            Class[] jaxbClasses = new Class[classNames.size()];
            for (int i=0; i<classNames.size(); i++) {
                jaxbClasses[i] = classLoader.loadClass(classNames.get(i));
            }
            return JAXBContext.newInstance(jaxbClasses);
        } catch (JAXBException e) {
            LOGGER.error(e,e);
        }
        // A null context makes every later unmarshalFile call return null.
        return null;
        
    }
}
