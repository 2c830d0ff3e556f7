package com.sun.jme.toolkit.bootstrap;

import java.beans.PropertyEditor;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * A batch of objects to be processed by a Container.
 */
public class Batch extends ObjectGraphProcessor implements Closeable, Flushable {

    private static final Logger LOGGER = Logger.getLogger(Batch.class);

    ContainerClassLoader classLoader;
    Properties environment;
    protected HashSet<String> modules;
    /**
     * createIndex and startIndex record how far startObjectsImpl got; stopObjects counts them down
     * to undo only that far.
     */
    int createIndex;
    int startIndex;

    public Batch() {}

    protected void init(ContainerClassLoader containerClassLoader,
                        TreeMap<String, ObjectConfiguration> traversalSet) {
        classLoader = containerClassLoader;
        objectConfigurations = traversalSet;
    }

    public void setModules(HashSet<String> modules) {
        this.modules = modules;
    }

    public HashSet<String> getModules() {
        return modules;
    }

    /**
     * Set the value of environment
     *
     * @param environment java.util.Properties Container/Jvm properties used for property resolving inside this batch
     */
    public void setEnvironment(Properties environment) {
        this.environment = environment;
    }

    /**
     * Implementation of the <code>java.io.Closeable</code> interface - stops all the objects.
     *
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
        try {
            stopObjects();
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Instantiates all the objects and registers them in the naming context.
     *
     * @throws Exception
     */
    public void instantiateObjects()
    throws Exception {
        // The order is computed here, but instantiation iterates the keys of objectConfigurations,
        // not order.
        calculateOrder();
        for (String objectName : objectConfigurations.keySet()) {
            instantiateAndRegister(objectName);
        }
    }

    /**
     * This method instantiates the object and registers it in the <CODE>namingContext</CODE>.
     *
     * @param objectName         the name under which the object shall be registered in the <CODE>namingContext</CODE>
     *
     * @exception ClassNotFoundException thrown if trouble when loading the class specified by <CODE>className</CODE> parameter
     * @exception IllegalAccessException thrown if trouble when instantiating an object of type <CODE>className</CODE>
     * @exception InstantiationException thrown if trouble when instantiating an object of type <CODE>className</CODE>
     * @exception NamingException        
     */
    Object instantiateAndRegister(String objectName)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException, NamingException {
        try {
            // A lookup that fails with NamingException counts as not registered. A non-null result
            // aborts with IllegalStateException, which the catch does not swallow.
            Object existing = namingContext.lookup(objectName);
            if (existing != null) {
                throw new IllegalStateException("An object already registered under name " + objectName);
            }
        } catch (NamingException ignored) {
            // ignore - OK, the object did not exist
        }
        Object result = instantiate(objectName);
        registerObject(result, objectName);
        return result;
    }

    /**
     * Instantiates the object with the given name using its configuration.
     * 
     * @param objectName    the name of this object
     *
     * @return the instantiated object
     *
     * @exception ClassNotFoundException thrown if trouble when loading the class specified by <CODE>className</CODE> parameter
     * @exception IllegalAccessException thrown if trouble when instantiating an object of type <CODE>className</CODE>
     * @exception InstantiationException thrown if trouble when instantiating an object of type <CODE>className</CODE>
     */
    protected Object instantiate(String objectName)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        BasicObjectConfiguration config = objectConfigurations.get(objectName);
        LOGGER.debug("Instantiating object " + objectName);
        return config.instantiate(classLoader ,objectName);
    }

    /**
     * Registers the object under the provided name in this namespace <CODE>namingContext</CODE>.
     *
     * @param object
     * @param objectName
     * 
     * @throws NamingException
     */
    private void registerObject(final Object object, final String objectName)
    throws NamingException {
        LOGGER.debug("Registering object " +  objectName);
        namingContext.rebind(objectName, object);
    }

    //*********************************************************************************************************************
    //********************************************** initializeObjects ****************************************************
    //*********************************************************************************************************************
    /**
     * Initializes all the objects in this batch.
     * <p>
     * Each object is initialized in the calculated order, then localized fields
     * are initialized with the texts from the I18N resources.
     */
    public void initializeObjects()
    throws Exception {
        LOGGER.info("Initializing objects...");
        // Unlike instantiation, initialization follows the calculated order.
        for (String objectName : order) {
            initializeObject(objectName);
        }

        // Runs after all objects are initialized, so localized texts override values set from the
        // configuration.
        i18n();
        LOGGER.info("Initialized objects");
    }

    protected void initializeObject(String objectName)
    throws Exception {
        LOGGER.debug("Initializing object " + objectName);
        ObjectConfiguration config = objectConfigurations.get(objectName);
        config.initializeObject(objectName, namingContext, environment, classLoader, this);
    }

    private void i18n()
    throws Exception {
        LOGGER.info("Applying I18N");
        Properties i18nProperties = new Properties();
        // English is loaded first, then the default locale's language, whose keys override. With
        // an English default the same files are loaded twice with no change.
        i18nLoad(i18nProperties, "en");
        i18nLoad(i18nProperties, Locale.getDefault().getLanguage());
        i18nInit(i18nProperties);
    }

    private void i18nInit(Properties props)
    throws Exception {
        // Initializing localized fields; keys have the form "objectName.fieldName"
        Iterator entries = props.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            String key = (String) entry.getKey();
            // Splits at the first dot: "mainWindow.title" sets field "title" of the object
            // "mainWindow".
            int separatorIndex = key.indexOf('.');
            if (separatorIndex == -1) {
                LOGGER.warn("Invalid key: " + key);
                continue;
            }
            String name = key.substring(0, separatorIndex);
            Object object;
            try {
                object = namingContext.lookup(name);
            } catch (NamingException notRegistered) {
                continue;
            }
            if (object != null) {
                try {
                    // Any failure, including a missing setter, is ignored so one bad text does not
                    // stop the rest.
                    BasicObjectConfiguration.initializeField(object, object.getClass(), key.substring(separatorIndex + 1), entry.getValue(), namingContext, environment, this, null);
                } catch (Throwable ignored) {
                    // ignore errors
                }
            }
        }
    }

    private void i18nLoad(Properties props, String lang)
    throws IOException {
        // Every resource of that name on the class path is loaded; later files override earlier
        // keys.
        Enumeration resources = classLoader.findResources("I18N_" + lang + ".properties");
        while (resources.hasMoreElements()) {
            InputStream stream = ((URL) resources.nextElement()).openStream();
            try {
                props.load(stream);
            } finally {
                stream.close();
            }
        }
    }

    //*********************************************************************************************************************
    //********************************************* start/stopObjects *****************************************************
    //*********************************************************************************************************************
    /**
     * Starts all the objects.
     * <p>
     * Invokes the create methods of all the objects in order, then their start methods.
     * If starting fails, the objects started so far are stopped again.
     *
     * @exception Exception
     */
    public void startObjects()
    throws Exception {
        try {
            startObjectsImpl();
        } catch (Exception e) {
            // Rolls back whatever got created or started, then rethrows the original. If the
            // rollback fails, its exception propagates instead.
            stopObjects();
            throw e;
        }
    }

    /**
     * Stops all the objects.
     * <p>
     * All the objects are flushed first, in descending order of initialization.
     * Then stop is invoked on the started objects and destroy on the created ones,
     * both in reverse order.
     *
     * @exception Exception
     */
    public void stopObjects()
    throws Exception {
        // Flushes every object in reverse order, whether it was created or not.
        flush();
        LOGGER.info("Calling stop() methods...");
        // The pre-decrement skips the object whose start failed: with 5 objects and start failing
        // at index 2, stop runs on 1 and 0. Afterwards both counters are -1, so a second call
        // invokes no stop or destroy.
        while (--startIndex >= 0) {
            tryInvoke(order.get(startIndex), "stop");
        }
        LOGGER.info("Calling destroy() methods...");
        while (--createIndex >= 0) {
            tryInvoke(order.get(createIndex), "destroy");
        }
        LOGGER.info("Objects stopped");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush()
    throws IOException {
        LOGGER.info("Flushing...");
        for (int i = order.size(); --i >= 0;) {
            ObjectConfiguration config = objectConfigurations.get(order.get(i));
            config.flush();
        }
    }

    public void startObjectsImpl()
    throws Exception {
        LOGGER.info("Calling create() methods...");
        // Every object is created before any is started.
        for (createIndex = 0; createIndex < order.size(); createIndex++) {
            String objectName = order.get(createIndex);
            tryInvoke(objectName, "create");
        }
        LOGGER.info("Calling start() methods...");
        for (startIndex = 0; startIndex < order.size(); startIndex++) {
            String objectName = order.get(startIndex);
            tryInvoke(objectName, "start");
        }
        LOGGER.info("Objects started");
    }

    void tryInvoke(String objectName, String phaseName)
    throws Exception {
        ObjectConfiguration config = objectConfigurations.get(objectName);
        config.tryInvoke(objectName, phaseName);
    }

    /**
     * Protected callback to initialize a standard field. The textual value is converted using the provided
     * <CODE>PropertyEditor</CODE>.
     *
     * @param object         the object initialized
     * @param fieldSetMethod the method used to set this field
     * @param value          the value of the field
     * @param editor         the <CODE>PropertyEditor</CODE> used to convert the value
     *
     * @exception IllegalAccessException thrown if trouble setting value
     * @exception InvocationTargetException thrown if trouble setting value
     */
    protected void setValue(Object object, Method fieldSetMethod, String value, PropertyEditor editor, String objectName, String attributeName)
    throws IllegalAccessException, InvocationTargetException {
        // setAsText and getValue must run back to back on the same editor. objectName and
        // attributeName are not used here.
        editor.setAsText(value);
        fieldSetMethod.invoke(object, editor.getValue());
    }

    /**
     * Protected callback to initialize a field with a value of a matching type. No editor is used.
     *
     * @param object         the object initialized
     * @param fieldSetMethod the method used to set this field
     * @param value          the value of the field
     * 
     * @exception IllegalAccessException thrown if trouble setting value
     * @exception InvocationTargetException thrown if trouble setting value
     */
    protected void setStringValue(Object object, 
                                  Method fieldSetMethod, 
                                  Object value)
    throws IllegalAccessException, InvocationTargetException {
        // Receives any value already assignable to the setter parameter, not only Strings.
        fieldSetMethod.invoke(object, value);
    }

    protected void setEnumValue(Object object, 
                                Method fieldSetMethod, 
                                Enum value,
                                String objectName)
    throws IllegalAccessException, InvocationTargetException {
        fieldSetMethod.invoke(object, value);
    }

    /**
     * Protected callback to initialize a field referencing another object. The field is set using the provided
     * <CODE>fieldSetMethod</CODE>.
     *
     * @param object         the object whose field will be set
     * @param fieldSetMethod the method used to set this field
     * @param fieldObject    the object referenced by this field
     * @param fieldName      the name of the referenced object
     *
     * @exception IllegalAccessException thrown if trouble setting value
     * @exception InvocationTargetException thrown if trouble setting value
     */
    protected void setReferenceToObject(Object object, 
                                        Method fieldSetMethod, 
                                        Object fieldObject,
                                        String objectName,
                                        String fieldName)
    throws IllegalAccessException, InvocationTargetException {
        fieldSetMethod.invoke(object, fieldObject);
    }
}
