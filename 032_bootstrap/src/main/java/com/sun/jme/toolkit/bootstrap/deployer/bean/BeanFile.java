/*
 * Turns the properties of a bean definition into an object configuration. Keys starting with '.'
 * are container settings: their trimmed values go into properties, and known ones are copied into
 * inherited fields such as the class name, key, factory, dependencies and parent. All other keys
 * go unchanged into fieldsDefinitions. validate runs last, after every key has been read.
 */
package com.sun.jme.toolkit.bootstrap.deployer.bean;

import com.sun.jme.toolkit.bootstrap.Namespace;
import com.sun.jme.toolkit.bootstrap.ObjectConfiguration;
import com.sun.jme.toolkit.bootstrap.StringUtils;

import java.util.Enumeration;
import java.util.Properties;

import javax.naming.spi.ObjectFactory;

import org.apache.log4j.Logger;

public class BeanFile extends ObjectConfiguration {

    final static Logger LOGGER = Logger.getLogger(BeanFile.class);

    
    static final String PROPERTY_FACTORY = ".factory";
    static final String PROPERTY_KEY = ".key";
    static final String PROPERTY_CLASS = ".class";
    static final String PROPERTY_DEPENDENCIES = ".dependencies";
    static final String PROPERTY_DEPENDENTS = ".dependents";
    
    static final String PROPERTY_PARENT = ".parent";
    static final String PROPERTY_PARENT_ADD_METHOD = ".parent-add-method";


    protected void init(Properties beanProperties, Namespace namespace) {
        
        Enumeration propertyNames = beanProperties.propertyNames();
        // Both maps are replaced on each init, so entries from an earlier call do not carry over.
        properties = new Properties();
        fieldsDefinitions = new Properties();
        
        while (propertyNames.hasMoreElements()) {

            String propertyName = (String) propertyNames.nextElement();
            String propertyValue = beanProperties.getProperty(propertyName);
            
            if (propertyName.startsWith(".")) {
                String trimmedValue = propertyValue.trim();
                properties.put(propertyName, trimmedValue);
                if (PROPERTY_CLASS.equals(propertyName)) {
                    className = trimmedValue;
                } else if (PROPERTY_KEY.equals(propertyName)) {
                    objectKey = trimmedValue;
                } else if (PROPERTY_FACTORY.equals(propertyName)) {
                    // should we fail if there is no such factory?
                    try {
                        // A failed factory lookup is swallowed and objectFactory is left
                        // unchanged, so without a .class entry validate will then reject the bean.
                        objectFactory = namespace.findObject(
                                ObjectFactory.class, trimmedValue);
                    } catch (Exception e) {
                        // ignore
                    }
                } else if (PROPERTY_DEPENDENCIES.equals(propertyName)) {
                    // The raw value is parsed, but parseList trims each entry, so "a, b" gives [a,
                    // b].
                    this.dependencies = StringUtils.parseList(propertyValue);
                } else if (PROPERTY_DEPENDENTS.equals(propertyName)) {
                    this.dependents = StringUtils.parseList(propertyValue);
                } else if (PROPERTY_PARENT.equals(propertyName)) {
                    // Unlike the other settings, the parent value is stored untrimmed.
                    this.parent = propertyValue;
                } else if (PROPERTY_PARENT_ADD_METHOD.equals(propertyName)) {
                    this.parentAttachMethod = trimmedValue;
                } else {
                    // An unknown dot key is only logged, and it stays in properties.
                    LOGGER.warn("Unsupported container property: " + propertyName);
                }
            } else {
                fieldsDefinitions.put(propertyName, propertyValue);
            }
        }
        validate();
    }

    protected void validate() {
        // At least one way to build the object must exist; subclasses can override this to skip
        // the check.
        if (className == null && objectFactory == null) {
            throw new IllegalArgumentException("Must specify property "
                    + PROPERTY_CLASS + " or " + PROPERTY_FACTORY);
        }
    }

    
    
}
