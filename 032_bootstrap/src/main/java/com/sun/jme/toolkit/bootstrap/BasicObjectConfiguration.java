package com.sun.jme.toolkit.bootstrap;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.spi.ObjectFactory;

import org.apache.log4j.Logger;

/**
 * Represents a definition of an object.
 *
 * This class provides a default implementation of the
 * <CODE>initializeFields</CODE>, <CODE>initializeField</CODE>, 
 * <CODE>attachInstanceToParent</CODE>, and <CODE>processChildDefinition</CODE> protected methods.
 * 
 * @see ObjectConfiguration
 */
public abstract class BasicObjectConfiguration extends Module {

    protected static final Logger LOGGER = Logger.getLogger(BasicObjectConfiguration.class);
    /**
     * Null until the first addChildDefinition.
     */
    protected List<BasicObjectConfiguration> anonymousChildrenDefinitions;
    
    protected Properties fieldsDefinitions;
    protected Properties properties;
    protected ObjectFactory objectFactory;
    protected String objectKey;

    protected String className;
    protected String parentAttachMethod;
    
    /**
     * Holds the most recent instance created by instantiate.
     */
    protected transient Object instance;
    
    /**
     * PropertyEditorManager used to convert textual field values.
     */
    static PropertyEditorManager propertyEditorManager;
    
    private static final String SPACE_DELIMITER = " ";

    /**
     * Must be set before any field is initialized, since initializeField dereferences the manager;
     * BareContainer.initClassLoader sets it.
     */
    public static void setPropertyEditorManager(PropertyEditorManager _propertyEditorManager) {
        propertyEditorManager = _propertyEditorManager;
    }
    
    /**
     * Sets the names of the methods used to attach this object to its parent. The
     * names should be given separated by spaces and the methods should refer to
     * methods residing in its parent's class, and should take this object as the argument.
     * 
     * @param methodToCall
     */
    public void setParentAttachMethod(String methodToCall) {
        this.parentAttachMethod = methodToCall;
    }

    /**
     * Sets the class name of this object.
     * 
     * @param className The classname of this object.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Gets the class name of this object.
     * 
     * @return The classname for this object.
     */
    public String getClassName() {
        return className;
    }
    
    /**
     * Sets the definitions of fields of this object. Each definition consists of an entry of the
     * field name (set<CODE>Name</CODE> method will be called) and its value. The String value may represent
     * another object (optionally preceded with a question mark), a simple type represented as text, or a <CODE>$parent</CODE>
     * string in which case the value will be a reference to this object's parent.
     * 
     * @param props The field definitions to use
     */
    public void setFieldsDefinitions(Properties props) {
        fieldsDefinitions = props;
    }

    /**
     * Adds a definition of a child of this object.
     * 
     * The child must define a way of attaching itself to its parent by the 
     * {@link #setParentAttachMethod(java.lang.String) <CODE>setParentAttachMethod</CODE>} method.
     * 
     * @param childDefinition The child <code>BasicObjectConfiguration</code> of this object.
     */
    public void addChildDefinition(BasicObjectConfiguration childDefinition) {
        if (anonymousChildrenDefinitions == null) {
            anonymousChildrenDefinitions = new ArrayList<BasicObjectConfiguration>();
        }
        anonymousChildrenDefinitions.add(childDefinition);
    }

    public Properties getFieldsDefinitions() {
        return fieldsDefinitions;
    }
    
    /**
     * Instantiates this object.
     * <p>
     * If an ObjectFactory is registered then it is used, otherwise a default instantiation procedure is used.
     * 
     * @param classLoader  the <CODE>ClassLoader</CODE> responsible for creation of the object.
     * @param objectKey    the name and so key in the namespace under which the object is registered
     * 
     * @exception ClassNotFoundException thrown if trouble when loading the class specified by <CODE>className</CODE>  parameter
     * @exception IllegalAccessException thrown if trouble when instantiating an object of type <CODE>className</CODE>
     * @exception InstantiationException thrown if trouble when instantiating an object of type <CODE>className</CODE>
     */
    protected Object instantiate(ClassLoader classLoader, String objectKey)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        try {
            // The factory receives the objectKey field, not the objectKey parameter.
            instance = (objectFactory != null) ? objectFactory.getObjectInstance(this.objectKey, null, null, properties) : instantiateClass(classLoader);
        } catch (Exception e) {
            // Any failure, including a missing class, is rethrown as InstantiationException with
            // the original as its cause.
            InstantiationException ie = new InstantiationException();
            ie.initCause(e);
            throw ie;
        }

        return instance;
    }

    public Object instantiateClass(ClassLoader classLoader)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (LOGGER.isTraceEnabled()) LOGGER.trace("instantiate " + className);
        // Requires a public no-argument constructor.
        return classLoader.loadClass(className).newInstance();
    }
    
    /**
     * Initializes all the fields of an object.
     * <p>
     * This method assumes the referenced objects have been already instantiated.
     * 
     * @param object        the object initialized
     * @param objectType    the type of this object
     * @param ctx           the naming context
     * @param environment   the default properties
     * @param classLoader   the class loader used to initialize child objects
     * @param parent        the parent of this object
     * @param batch         the batch being performed
     * @param objectName    the name of this object
     */
    protected void initializeFields(Object object, 
                                    Class  objectType, 
                                    Context ctx, 
                                    Properties environment, 
                                    ClassLoader  classLoader,
                                    Object parent,
                                    Batch batch,
                                    String objectName)
    throws Exception {
        if (LOGGER.isTraceEnabled()) LOGGER.trace("> initializeFields");
        
        // Children are created and attached before this object's own fields are set.
        initializeChildren(object, classLoader, ctx, batch);
        
        // fieldsDefinitions must not be null. Properties gives no fixed order, so setters must not
        // depend on each other's call order.
        for (Map.Entry<Object, Object> fieldDefinition : fieldsDefinitions.entrySet()) {
            initializeField(object, objectType, ctx, environment, parent, batch, objectName, (String) fieldDefinition.getKey(), fieldDefinition.getValue());
        }
        
        if (LOGGER.isTraceEnabled()) LOGGER.trace("< initializeFields");
    }

    /**
     * Initializes a single field of an object.
     * 
     * @param object        the object initialized
     * @param objectType    the type of this object
     * @param ctx           the naming context
     * @param environment   the default properties
     * @param parent        the parent of this object
     * @param batch         the batch being performed
     * @param objectName    the name of this object
     * @param fieldKey      the name of the field
     * @param fieldValue    the value to be set as this field
     * 
     * @exception Exception
     */
    protected void initializeField(Object object, 
                                   Class objectType,
                                   Context ctx,
                                   Properties environment,
                                   Object parent,
                                   Batch batch, 
                                   String objectName,
                                   String fieldKey,
                                   Object fieldValue)
    throws Exception {
        initializeField(object, objectType, fieldKey, resolve(fieldValue, parent), ctx, environment, batch, objectName);
    }
    
    // Replaces the "$parent" marker with the parent object
    Object resolve(Object value, Object parent) {
        // Only an exact String is checked; other values pass through. A null value throws
        // NullPointerException.
        if (value.getClass() != String.class) {
            return value;
        }
        // Surrounding whitespace is ignored, so " $parent " also matches.
        if ("$parent".equals(((String) value).trim())) {
            return parent;
        }
        return value;
    }

    static void initializeField(Object object, 
                                Class objectType,
                                String fieldName,
                                Object fieldValue,
                                Context ctx,
                                Properties environment,
                                Batch batch,
                                String objectName)
    throws Exception {
        Method method = ReflectionUtils.setterMethod(objectType, fieldName);
        Type fieldClass = ReflectionUtils.fieldType(method);
        Class fieldValueClass = fieldValue.getClass();
        // Text conversion is used when the value is a String, when the setter type is generic, or
        // when the value doesn't fit the setter. Only a non-String value assignable to the
        // parameter is passed straight through. A non-String value that doesn't fit fails the
        // String cast below with ClassCastException.
        if (fieldValueClass == String.class || ! (fieldClass instanceof Class) || ! ((Class) fieldClass).isAssignableFrom(fieldValueClass)) {
            // ${...} references in the text are expanded against environment before conversion.
            String resolvedFieldValue = PropertyExpansionHelper.expandProperties((String) fieldValue, environment);
            PropertyEditor propertyEditor = propertyEditorManager.findEditor(fieldClass);
            if (propertyEditor != null) {
                if (LOGGER.isDebugEnabled()) LOGGER.debug("Setting field " + fieldName + " to " + resolvedFieldValue + " using " + propertyEditor.getClass());
                // The unexpanded text is passed along as the attribute name.
                batch.setValue(object, 
                               method, 
                               resolvedFieldValue, 
                               propertyEditor, objectName, (String) fieldValue);
            } else {
                LOGGER.debug("Setting field " + fieldName);
                // Without an editor, the trimmed text is either an enum constant name or the name
                // of another object; blank text for a non-enum sets nothing.
                Class parameterClass = method.getParameterTypes()[0];
                String cleanedFieldValue = resolvedFieldValue.trim();
                if (parameterClass.isEnum()) {
                    // Matched by exact constant name; an unknown or blank name throws
                    // IllegalArgumentException.
                    batch.setEnumValue(object, 
                                       method, 
                                       Enum.valueOf(parameterClass, cleanedFieldValue), objectName);
                } else if (cleanedFieldValue.length() > 0) {
                    // a leading '?' marks an optional reference
                    boolean mandatory = (cleanedFieldValue.charAt(0) != '?');
                    if (! mandatory) {
                        cleanedFieldValue = cleanedFieldValue.substring(1);
                    }
                    // The whole name is tried first, so a registered name containing a dot wins
                    // over a map entry.
                    Object fieldObject = ctx.lookup(cleanedFieldValue);
                    if (fieldObject == null) {
                        fieldObject = mapFieldValue(ctx, cleanedFieldValue);
                    }
                    // An optional reference that resolves to nothing leaves the setter uncalled.
                    if (fieldObject == null) {
                        if (mandatory) {
                            LOGGER.warn("Could not find object " + cleanedFieldValue);
                            throw new IllegalArgumentException("Could not find object " + cleanedFieldValue);
                        }
                    } else {
                        batch.setReferenceToObject(object, 
                                                   method, 
                                                   fieldObject, objectName, cleanedFieldValue);
                    }
                }
            }
        } else {
            batch.setStringValue(object, method, fieldValue);
        }
    }

    // Resolves "mapName.key" to the entry of a Map registered under mapName
    private static Object mapFieldValue(Context ctx, String fieldValue) 
    throws Exception {
        // Splits at the first dot: "colors.dark.red" reads key "dark.red" from the Map named
        // "colors".
        int index = fieldValue.indexOf('.');
        if (index != -1) {
            String mapName = fieldValue.substring(0, index);
            Object mapObject = ctx.lookup(mapName);
            if (mapObject != null && mapObject instanceof Map) {
                String mapKey = fieldValue.substring(index + 1);
                // Returns null when the key is absent, which the caller treats as not found.
                return Map.class.getMethod("get", Object.class).invoke(mapObject, mapKey);
            }
        }
        return null;
    }

    /**
     * Attaches the object to its parent using the specified method.
     * 
     * @param object        the object initialized
     * @param parent        the parent of this object
     * @param batch         the batch being performed
     * @param objectName    the name of this object
     * @param attachName    the name of the object
     * 
     * @exception IllegalAccessException
     * @exception InvocationTargetException
     */
    protected void attachInstanceToParent(Object object, 
                                          Object parent, 
                                          Batch batch,
                                          String objectName,
                                          String attachName)
    throws IllegalAccessException, InvocationTargetException {
        // parentAttachMethod must be set. Each space-separated name is called in turn, so the
        // child is handed to the parent once per name.
        StringTokenizer tok = new StringTokenizer(parentAttachMethod, SPACE_DELIMITER);
        while (tok.hasMoreTokens()) {
            String methodName = tok.nextToken();
            // Resolved against the runtime classes of parent and child.
            Method method = ReflectionUtils.findAddMethod(methodName, parent.getClass(), object.getClass());
            batch.setReferenceToObject(parent, method, object, objectName, attachName);
            LOGGER.debug(String.format("Attached to parent using method: %s\n", methodName));
        }
    }
    
    /**
     * 
     * @return null
     */
    @Override
    public List<String> getImportedModules() {
        // Returns null, not an empty list.
        return null;
    }

    /**
     * Initializes children of this object by initializing all children
     * definitions.
     * 
     * @param parent        the parent of this object
     * @param classLoader   the class loader used to instantiate the child objects
     * @param ctx           the naming context
     * @param batch         the batch being performed
     * 
     * @exception Exception
     */
    protected void initializeChildren(Object parent,
                                      ClassLoader classLoader,
                                      Context ctx,
                                      Batch batch)
    throws Exception {
        if (anonymousChildrenDefinitions == null) {
            return;
        }
        if (LOGGER.isTraceEnabled()) LOGGER.trace("Initializing children");
        for (BasicObjectConfiguration child : anonymousChildrenDefinitions) {
            child.processChildDefinition(parent, classLoader, ctx, batch, this);
        }
    }

    /**
     * Processes and adds child definition to an object.
     * 
     * @param parent                the parent of this object
     * @param classLoader           the class loader used to instantiate child objects
     * @param ctx                   the naming context
     * @param batch                 the batch being performed
     * @param parentDefinition      the configuration of the parent object
     * 
     * @exception Exception
     */
    protected void processChildDefinition(Object parent,
                                          ClassLoader classLoader,
                                          Context ctx,
                                          Batch batch,
                                          BasicObjectConfiguration parentDefinition)
    throws Exception {
        // Children are not registered under a name; they get null as key and as object name.
        Object instance = instantiate(classLoader, null);
        // Children expand properties against the System properties, not the batch environment.
        // Their own children are processed inside this call, before this child is attached.
        initializeFields(instance, instance.getClass(), ctx, System.getProperties(), classLoader, parent, batch, null);
        // Attached only after its fields are set.
        attachInstanceToParent(instance, parent, batch, null, null);
    }
}
