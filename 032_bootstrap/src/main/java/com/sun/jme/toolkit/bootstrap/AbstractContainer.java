package com.sun.jme.toolkit.bootstrap;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

/**
 * Base for containers with a run entry point; adds reading of property files and module
 * directories named by System properties.
 */
public abstract class AbstractContainer extends BareContainer {

    protected static final String SYSTEM_PROPERTIES_PROPERTY = "system.properties";
    protected static final String USER_SYSTEM_PROPERTIES_PROPERTY = "user.system.properties";
    protected static final String MODULES_DIR_PROPERTY = "modules.dir";
    protected static final String MODULES_DIRS_PROPERTY = "modules.dirs";
    
    protected ContainerListener containerListener;

    /**
     * This method should be implemented in the subclasses to actually do the work.
     * 
     * @param args Strings to be passed as arguments.
     * 
     * @return an integer value that can be returned by the subclass's main.
     *
     * @throws Exception
     */
    public abstract int run(String[] args)
    throws Exception;

    /**
     * Sets the ContainerListener the container should send notifications to.
     * 
     * @param containerListener ContainerListener
     */
    public void setContainerListener(ContainerListener containerListener)  {
        this.containerListener = containerListener;
    }

    /**
     * Searches for System properties.
     * <p>
     * This methods searches for a system property <CODE>system.properties</CODE>.
     * If it exists, the value is treated as a list of files
     * with property definitions. These files are loaded and their properties are
     * added to the provided properties object. Afterwards the files listed in
     * <CODE>user.system.properties</CODE> are loaded the same way, with
     * <CODE>${name}</CODE> references in their names replaced by already known properties.
     *
     * @param properties  <CODE>Properties</CODE> to which found properties are added
     *
     */
    protected void readSystemProperties(Properties properties) throws IOException {
        // Without system.properties nothing is read, not even the files named by
        // user.system.properties.
        String propertiesFiles = System.getProperty(SYSTEM_PROPERTIES_PROPERTY);
        if (propertiesFiles == null) {
            return;
        }
        // These files are merged first, so the user file names below can refer to their entries.
        FileUtils.mergeProperties(properties, StringUtils.parseList(propertiesFiles));
        propertiesFiles = System.getProperty(USER_SYSTEM_PROPERTIES_PROPERTY);
        if (propertiesFiles == null) {
            return;
        }
        List<String> userSystemPropertyFiles = StringUtils.parseList(propertiesFiles);
        for (int i=0; i<userSystemPropertyFiles.size(); i++) {
            String fileName = userSystemPropertyFiles.get(i);
            StringBuilder buf = new StringBuilder();
            int placeholderStart = 0;
            int placeholderEnd = -1;
            while (true) {
                // Placeholders resolve only against the properties argument. Example:
                // "${home}/app.props" with home=/opt/x gives "/opt/x/app.props". On the first pass
                // the start index -1 searches from 0.
                placeholderStart = fileName.indexOf("${", placeholderEnd);
                if (placeholderStart < 0) {
                    break;
                }
                // Copies the literal text between the previous '}' (or the start) and this "${".
                if (placeholderStart > placeholderEnd + 1) {
                    buf.append(fileName.substring(placeholderEnd + 1, placeholderStart));
                }
                placeholderEnd = fileName.indexOf('}', placeholderStart);
                if (placeholderEnd < 0) {
                    placeholderEnd = placeholderStart - 1;
                    break;
                }
                String key = fileName.substring(placeholderStart + 2, placeholderEnd);
                String value = properties.getProperty(key);
                if (value == null) {
                    // Unknown keys are kept verbatim, including the braces.
                    buf.append(fileName.substring(placeholderStart, placeholderEnd + 1));
                } else {
                    buf.append(value);
                }
            }
            // Appends the tail after the last '}'; a name with no placeholders is copied whole.
            if (placeholderEnd + 1 < fileName.length()) {
                buf.append(fileName.substring(placeholderEnd + 1));
            }
            // The expanded name replaces the entry, so the list can then be merged as is.
            userSystemPropertyFiles.set(i, buf.toString());
        }
        FileUtils.mergeProperties(properties, userSystemPropertyFiles);
    }

    /**
     * Returns the modules directory.
     * 
     * The location is read from the System Property called <CODE>modules.dir</CODE>.
     * 
     * @return the modules directory
     * 
     */
    protected static File modulesDirectory() {
        String moduleDirStr = StringUtils.mandatorySystemPropertyValue(MODULES_DIR_PROPERTY);
        return new File(moduleDirStr);
    }

    /**
     * Returns the modules directories.
     * <p>
     * The location is read from the System Property called <CODE>modules.dirs</CODE>.
     * If the System Property is not set, returns null.
     * 
     * @return the modules directories or null
     * 
     */
    protected static File[] modulesDirectories() {
        String moduleDirsStr = System.getProperty(MODULES_DIRS_PROPERTY);
        // An unset property gives null, while a set but empty list gives an empty array.
        if (moduleDirsStr == null) {
            return null;
        }
        List<String> modulesList = StringUtils.parseList(moduleDirsStr);
        File files[] = new File[modulesList.size()];
        for (int i=0; i<files.length; i++) {
            files[i] = new File(modulesList.get(i));
        }
        return files;
    }

}
