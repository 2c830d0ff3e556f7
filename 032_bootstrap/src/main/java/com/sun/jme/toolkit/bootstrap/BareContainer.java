package com.sun.jme.toolkit.bootstrap;

import com.sun.jme.toolkit.bootstrap.deployer.bean.BeanFileDeployer;
import com.sun.jme.toolkit.bootstrap.deployer.bean.ProtoFileDeployer;
import com.sun.jme.toolkit.bootstrap.deployer.xml.XmlFileDeployer;
import com.sun.jme.toolkit.naming.LocalObjectServer;
import com.sun.jme.toolkit.propertyeditors.BoolEditor;
import com.sun.jme.toolkit.propertyeditors.BufferedImageEditor;
import com.sun.jme.toolkit.propertyeditors.ByteEditor;
import com.sun.jme.toolkit.propertyeditors.CharEditor;
import com.sun.jme.toolkit.propertyeditors.ColorEditor;
import com.sun.jme.toolkit.propertyeditors.DimensionEditor;
import com.sun.jme.toolkit.propertyeditors.DoubleEditor;
import com.sun.jme.toolkit.propertyeditors.FileEditor;
import com.sun.jme.toolkit.propertyeditors.FloatEditor;
import com.sun.jme.toolkit.propertyeditors.IconEditor;
import com.sun.jme.toolkit.propertyeditors.ImageEditor;
import com.sun.jme.toolkit.propertyeditors.InetAddressEditor;
import com.sun.jme.toolkit.propertyeditors.IntArrayEditor;
import com.sun.jme.toolkit.propertyeditors.IntEditor;
import com.sun.jme.toolkit.propertyeditors.LoggerEditor;
import com.sun.jme.toolkit.propertyeditors.LongEditor;
import com.sun.jme.toolkit.propertyeditors.MapEditor;
import com.sun.jme.toolkit.propertyeditors.PointEditor;
import com.sun.jme.toolkit.propertyeditors.RectangleEditor;
import com.sun.jme.toolkit.propertyeditors.ShortEditor;
import com.sun.jme.toolkit.propertyeditors.StringArrayEditor;
import com.sun.jme.toolkit.propertyeditors.StringEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyEditor;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Container that builds the class loader, property editors and file deployers before anything is
 * deployed.
 */
public class BareContainer extends DeployerManager {
    
    public void setModulesDir(File modulesDir) {
        this.modulesDir = modulesDir;
    }

    public void setModulesDirs(File[] modulesDirs) {
        this.modulesDirs = modulesDirs;
    }

    /**
     * Initializes the Class Loader.
     * 
     * Creates the container's ClassLoader, registers the property editors,
     * makes the ClassLoader the context class loader of the current thread
     * and initializes the deployers.
     * 
     * @param classLoader the parent ClassLoader
     * 
     */
    public void initClassLoader(ClassLoader classLoader) {
        initClassLoader(classLoader, false);
    }
    
    /**
     * Initializes the Class Loader.
     * 
     * Creates the container's ClassLoader, registers the property editors,
     * makes the ClassLoader the context class loader of the current thread
     * and initializes the deployers.
     * 
     * @param classLoader  the parent ClassLoader
     * @param checkAllJars passed on to the <CODE>ContainerClassLoader</CODE>
     * 
     */
    public void initClassLoader(ClassLoader classLoader, boolean checkAllJars) {
        this.containerClassLoader = new ContainerClassLoader(classLoader, checkAllJars);
        PropertyEditorManager editorManager = new PropertyEditorManager();
        // Editors that load resources get the container loader, so it must exist before
        // registration.
        registerPropertyEditors(editorManager, containerClassLoader);
        Thread.currentThread().setContextClassLoader(containerClassLoader);
        // This is static, so the last container to initialize sets the editor manager for all
        // object configurations.
        BasicObjectConfiguration.setPropertyEditorManager(editorManager);
        // Runs last because the JAXB and custom deployers are loaded through the container class
        // loader.
        initDeployers();
    }

    protected void initDeployers() {
        // A deployers.file replaces the built-in deployers entirely; it lists deployer class
        // names.
        String deployersFile = System.getProperty("deployers.file");
        if (deployersFile == null) {
            // Loading the built-in deployers

            // Bean Deployer
            BeanFileDeployer fileDeployer_bean = new BeanFileDeployer();
            fileDeployer_bean.setDeployerManager(this);
            addFileDeployer(fileDeployer_bean);

            // Proto Deployer
            ProtoFileDeployer fileDeployer_proto = new ProtoFileDeployer();
            fileDeployer_proto.setDeployerManager(this);
            addFileDeployer(fileDeployer_proto);

            // XML Deployer
            XmlFileDeployer fileDeployer_xml = new XmlFileDeployer();
            fileDeployer_xml.setDeployerManager(this);
            addFileDeployer(fileDeployer_xml);

            // JAXB deployer
            try {
                // The JAXB deployer is optional: any failure, including a missing class or a
                // failed cast, leaves it out without notice.
                AbstractFileDeployer fileDeployer_jaxb = (AbstractFileDeployer)containerClassLoader.loadClass("com.sun.jme.toolkit.bootstrap.deployer.jaxb.JaxbFileDeployer").newInstance();
                fileDeployer_jaxb.setDeployerManager(this);
                addFileDeployer(fileDeployer_jaxb);
            } catch (Exception ignored) {
                // ignoring missing deployer
            }
        } else {
            try {
                List<String> deployers = FileUtils.readListFromFile(new File(deployersFile));
                for (String className : deployers) {
                    LOGGER.debug("Adding deployer " + className);
                    // Uses the first public constructor; Class.getConstructors returns them in no
                    // particular order, so only a class with a single public constructor gives a
                    // predictable result.
                    Constructor constructor = containerClassLoader.loadClass(className).getConstructors()[0];

                    // A one-parameter constructor receives this container; otherwise null
                    // arguments are passed, which only a no-argument constructor accepts.
                    AbstractFileDeployer deployer = (AbstractFileDeployer) constructor.newInstance((constructor.getParameterTypes().length == 1) ? new Object[]{this} : null);
                    deployer.setDeployerManager(this);
                    addFileDeployer(deployer);
                }
            } catch (Exception e) {
                // Deployers added before the failing entry stay registered.
                throw new IllegalArgumentException("Invalid file passed in the property deployers.file", e);
            }
        }
    }

    /**
     * Register property editors.
     * 
     * @param editorManager  the <CODE>PropertyEditorManager</CODE> the editors are registered with
     * @param classLoader    the <CODE>ClassLoader</CODE> passed to editors that load resources
     *
     * @throws IllegalArgumentException if the editors file cannot be processed
     */
    @SuppressWarnings("unchecked")
    protected void registerPropertyEditors(PropertyEditorManager editorManager, ClassLoader classLoader) {
        LOGGER.info("Registering custom property editors");
        // A property-editors.properties file replaces all built-in editors; each key is a type
        // name and each value an editor class name.
        String propertyEditorsFile  = System.getProperty("property-editors.properties");
        if (propertyEditorsFile == null) {
            // Loading the built-in editors
            editorManager.registerEditor(Boolean.TYPE, new BoolEditor());
            editorManager.registerEditor(Byte.TYPE, new ByteEditor());
            editorManager.registerEditor(Short.TYPE, new ShortEditor());
            editorManager.registerEditor(Integer.TYPE, new IntEditor());
            editorManager.registerEditor(Long.TYPE, new LongEditor());
            editorManager.registerEditor(Float.TYPE, new FloatEditor());
            editorManager.registerEditor(Double.TYPE, new DoubleEditor());
            editorManager.registerEditor(Character.TYPE, new CharEditor());
            editorManager.registerEditor(String.class, new StringEditor());
            editorManager.registerEditor(int[].class, new IntArrayEditor());
            editorManager.registerEditor(String[].class, new StringArrayEditor());
            editorManager.registerEditor(File.class, new FileEditor());
            editorManager.registerEditor(Map.class, new MapEditor(editorManager));
            editorManager.registerEditor(InetAddress.class, new InetAddressEditor());
            editorManager.registerEditor(Icon.class, new IconEditor(classLoader));
            editorManager.registerEditor(Image.class, new ImageEditor(classLoader));
            editorManager.registerEditor(BufferedImage.class, new BufferedImageEditor(classLoader));
            editorManager.registerEditor(Color.class, new ColorEditor());
            editorManager.registerEditor(Dimension.class, new DimensionEditor());
            editorManager.registerEditor(Point.class, new PointEditor());
            editorManager.registerEditor(Rectangle.class, new RectangleEditor());
            editorManager.registerEditor(Logger.class, new LoggerEditor());
        } else {
            try {
                Properties propertyEditors = FileUtils.readProperties(new File(propertyEditorsFile));
                for (Object propertyNameObj : propertyEditors.keySet()) {
                    String type = (String)propertyNameObj;
                    // Editor classes are loaded with Class.forName, not through classLoader; as
                    // with deployers, the first public constructor is used.
                    Constructor constructor = Class.forName((String)propertyEditors.get(propertyNameObj)).getConstructors()[0];
                    Object []params = null;
                    // A one-parameter constructor receives the resource class loader; any other
                    // constructor is called with no arguments.
                    if (constructor.getParameterTypes().length == 1) {
                        params = new Object[]{classLoader};
                    }
                    // findClass lets keys name primitive types such as "int".
                    editorManager.registerEditor(findClass(type), (PropertyEditor) constructor.newInstance(params));
                }
            } catch (Exception e) {
                // Editors registered before the failing entry remain in the manager.
                throw new IllegalArgumentException("Invalid file passed in the property property-editors.properties", e);
            }
        }
    }
    
    /**
     * Factory method creating new namespace. Subclasses may use this method to customize their naming context and/or 
     * PropertyEditorManager.
     * 
     * @return a new <CODE>Namespace</CODE> instance not bound to any parent namespace.
     */
    public Namespace newNamespace() {
        return newNamespace(null);
    }

    /**
     * Factory method creating new namespace. Subclasses may use this method to customize their naming context and/or 
     * PropertyEditorManager.
     * 
     * @param parentNamingContext a naming context of a parent namespace to create nested namespace of. All objects from the
     * parent namespace visible in the new one.
     * 
     * @return a new <CODE>Namespace</CODE> instance with given naming context as parent.
     */
    public Namespace newNamespace(Context parentNamingContext) {
        // Each namespace gets its own new naming context, backed by a fresh map.
        Namespace namespace = new Namespace();
        namespace.container = this;
        namespace.setNamingContext(newNamingContext(parentNamingContext));
        return namespace;
    }

    /**
     * Factory method creating new naming context. Subclasses may use this method to customize their naming context.
     * 
     * @param parentNamingContext a naming context of a parent namespace to create nested namespace of. All objects from the
     * parent namespace visible in the new one.
     * 
     * @return a new <CODE>Context</CODE> instance with given naming context as parent.
     */
    public Context newNamingContext(Context parentNamingContext) {
        return new LocalObjectServer(new HashMap(), parentNamingContext);
    }
    
    public static Class findClass(String className)
    throws ClassNotFoundException {
        // Checked first because Class.forName cannot load primitive names such as "int".
        Class result = primitiveClassFor(className);
        if (result != null) {
            return result;
        }
        return Class.forName(className);
    }

    /**
     * Exact, case-sensitive match of the eight primitive names; anything else, including "void",
     * gives null. A null name throws NullPointerException.
     */
    public static Class primitiveClassFor(String name) {
        if (name.equals("boolean")){
            return Boolean.TYPE;
        } else if (name.equals("byte")){
            return Byte.TYPE;
        }else if (name.equals("short")){
            return Short.TYPE;
        }else if (name.equals("char")){
            return Character.TYPE;
        }else if (name.equals("int")){
            return Integer.TYPE;
        }else if (name.equals("long")){
            return Long.TYPE;
        }else if (name.equals("float")){
            return Float.TYPE;
        }else if (name.equals("double")){
            return Double.TYPE;
        }else {
            return null;
        }
    }
}
