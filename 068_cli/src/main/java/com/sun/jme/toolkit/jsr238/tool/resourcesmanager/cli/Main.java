/*
 * Command-line tool that manages a resource tree rooted at a "global" directory under the -path
 * option, with one .res bundle file per bundle in the global directory itself or in a locale
 * subdirectory. main picks a command from the first argument and hands the whole array to
 * listCommand, addCommand or deleteCommand. Those commands parse options through handleArgument
 * into the static fields, which listLocale also reads for its bundle filter. Add and delete keep a
 * per-bundle metafile's locale list in step with the bundle files they create or remove. start
 * runs main on the list given to setArguments and releases the latch given to setShutdownLatch, so
 * both setters must be called before it.
 */
package com.sun.jme.toolkit.jsr238.tool.resourcesmanager.cli;

import com.sun.jme.toolkit.jsr238.tool.resourcesmanager.DefaultManagedResource;
import com.sun.jme.toolkit.jsr238.tool.resourcesmanager.DefaultMetafile;
import com.sun.jme.toolkit.jsr238.tool.resourcesmanager.DefaultResourceFile;
import com.sun.jme.toolkit.jsr238.tool.resourcesmanager.ManagedResource;
import com.sun.jme.toolkit.jsr238.tool.resourcesmanager.Metafile;
import com.sun.jme.toolkit.jsr238.tool.resourcesmanager.ResourceFile;
import com.sun.jme.toolkit.jsr238.tool.resourcesmanager.util.i18nutils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class Main {
    private static final Logger LOGGER = Logger.getLogger(Main.class);
    /**
     * Used as the locale when -locale is absent; its zero length makes bundleFile and deleteBundle
     * use the global directory itself.
     */
    private static String EMPTY_STRING = "";
    private static final String GLOBAL = "global";
    private static final boolean fixme = true;

    // Commands and argument names
    private static final String ADD_COMMAND = "add";
    private static final String DEL_COMMAND = "delete";
    private static final String PATH_ARG = "-path";
    private static final String LIST_COMMAND = "list";
    private static final String LOCALE_ARG = "-locale";
    private static final String BUNDLE_ARG = "-bundle";
    private static final String ID_ARG = "-id";
    private static final String TYPE_ARG = "-type";

    // argument values
    private static String path;
    private static String locale;
    private static String bundle;
    private static Integer id;
    private static ResourceType type;

    public void setShutdownLatch(CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }

    public void setArguments(ArrayList args) {
        this.args = args;
    }

    /**
     * Runs the tool with the stored arguments, which must all be Strings because of the array
     * cast.
     */
    public void start() throws Exception {
        try {
            main((String[]) args.toArray(new String[args.size()]));
        }
        finally {
            // Counted down in finally, so a thread waiting on the latch is released even when main
            // or the cast throws; a null latch here would throw.
            shutdownLatch.countDown();
        }
    }

    private CountDownLatch shutdownLatch;
    private ArrayList args;

    /**
     * Entry point: the first argument selects the command, and the later arguments are options
     * plus, for add, the trailing text or file path.
     */
    public static void main(String[] arguments) {
        try {
            if (arguments.length == 0) {
                System.out.println("resourcesmanager\n"
                        + "Error: No command given");
                displayUsage();
                return;
            }

            // Check command argument
            String command = arguments[0];
            // "help" prints usage and ignores any further arguments.
            if (command.equals("help")) {
                displayUsage();
            }
            else if (command.equals(LIST_COMMAND)) {
                listCommand(arguments);
            }
            else if (command.equals(ADD_COMMAND)) {
                addCommand(arguments);
            }
            else if (command.equals(DEL_COMMAND)) {
                deleteCommand(arguments);
            }
            else {
                throw new IllegalArgumentException("Unsupported command: "
                        + command);
            }
        }
        catch (IOException e) {
            System.out.println(e.getMessage());
            LOGGER.warn(e.getMessage());
        }
        catch (Exception e) {
            System.out.println("Illegal arguments!");
            System.out.println(e.getMessage());
            displayUsage();
            LOGGER.debug(e.getMessage(), e);
        }
    }

    private static String getUsageExecutable() {
        // Picks the executable name shown in the usage text from the os.name system property.
        return System.getProperty("os.name").startsWith("Windows")
                ? "resourcesmanager.exe" : "./resourcesmanager";
    }

    /**
     * Example directory for the usage text, chosen from os.name in the order Windows prefix, exact
     * "Mac OS X", then everything else.
     */
    private static String getExamplePath() {
        if (System.getProperty("os.name").startsWith("Windows")) {
            return "c:\\demo\\res";
        }
        else if (System.getProperty("os.name").equals("Mac OS X")) {
            return "/Users/user/res";
        }
        else {
            return "/home/user/res";
        }
    }

    private static void displayUsage() {
        System.out.println("\nUsage:\n" + getUsageExecutable()
                + " <command> [ option ... ] <text | path to binary file>\n" +
                "\n" +
                "                    resourcesmanager is a utility that manages resource\n" +
                "                    structure as specified in JSR238.\n" +
                "\n" +
                "Commands:\n" +
                "  help              Prints this usage \n" +
                "  list              Prints out whole structure or just single resource bundle.\n" +
                "  add               Adds new resource bundle or resource into a bundle\n" +
                "  delete            Deletes resource or whole resource bundle\n" +
                "\n" +
                "Options:\n" +
                "  -path             Path to resource structure as specified in JSR238.\n" +
                "  -locale           Name of locale\n" +
                "  -bundle           Bundle name\n" +
                "  -id               Resource id\n" +
                "  -type [string | binary]\n" +
                "\n" +
                "Examples:\n" +
                "  1. " + getUsageExecutable() + " add -path " + getExamplePath()
                + " -locale en-US -bundle common\n" +
                "     -id 200 -type string \"New string resource\"\n" +
                "                    Add new string with id \"200\" into bundle \"common\" under\n" +
                "                    locale \"en-US\"\n" +
                "  2. " + getUsageExecutable() + " add -path " + getExamplePath()
                + " -bundle common -id 200 -type\n" +
                "     string \"New string resource\"\n" +
                "                    Add the same resource but this time into global resources.\n" +
                "  3: " + getUsageExecutable() + " delete -path " + getExamplePath()
                + " -locale cs-CZ -bundle\n" +
                "     messages -id 200\n" +
                "                    Delete resource id \"200\" from bundle 'messages\" under\n" +
                "                    locale \"cs-CZ\"\n");
    }

    /**
     * Lists either every locale or only the one named by -locale, narrowed to a single bundle when
     * -bundle is given; -id and -type are rejected.
     */
    private static void listCommand(String[] arguments) throws Exception {
        path = pathArgument(arguments);
        locale = localeArgument(arguments);
        bundle = bundleArgument(arguments);
        id = idArgument(arguments);
        if (id != null) {
            throw new IllegalArgumentException(LIST_COMMAND
                    + " command does not support -id option");
        }
        type = typeArgument(arguments);
        if (type != null) {
            throw new IllegalArgumentException(LIST_COMMAND
                    + " command does not support -type option");
        }
        // The locale is checked for a valid format before any file access, so a malformed name
        // fails with IOException rather than "doesn't exist".
        if (locale != null && !i18nutils.isValidLocale(locale)) {
            throw new IOException("Invalid locale:" + locale);
        }

        // Get path to global
        File pathToGlobal = getPathToGlobal(path, false);

        // Get all locale directories under global
        String[] localeNames = pathToGlobal
                .list(i18nutils.localeFilter);

        // Add the '.', which emits root
        String[] localeNamesWithDot = new String[localeNames.length + 1];
        localeNamesWithDot[0] = ".";
        System.arraycopy(localeNames, 0, localeNamesWithDot, 1, localeNames.length);

        // List resources under each locale
        boolean found = false;
        // With no -locale, "." always matches, so found becomes true even when there are no locale
        // subdirectories. With -locale cs-CZ, only the entry "cs-CZ" matches, and if no such
        // subdirectory exists the loop ends with found false.
        for (String name : localeNamesWithDot) {
            if (locale == null || locale.equals(name)) {
                listLocale(pathToGlobal, name);
                found = true;
            }
        }

        if (!found) {
            throw new IllegalArgumentException("Locale \"" + locale
                    + "\" doesn't exist!");
        }
    }

    /**
     * Prints the locale name, then each bundle whose name matches the static bundle filter (or
     * every bundle when the filter is null), followed by its resources, or "empty" when it has
     * none.
     */
    private static void listLocale(File globalDir, String localeName) throws IOException {
        System.out.println("\n" + localeName);

        // Find all bundle files
        File locale = new File(globalDir, localeName);
        File[] bundlePaths = locale.listFiles(i18nutils.resourceFilter);

        // Go through each bundle and list its resources
        for (File bundlePath : bundlePaths) {
            // Get the bundle name
            String resourceFileName = i18nutils
                    .getResourceFileName(bundlePath.getName());

            if (bundle == null || bundle.equals(resourceFileName)) {
                // Print bundle name
                System.out.println("\n\t" + resourceFileName);

                // Open .res file
                ResourceFile resourceFile = new DefaultResourceFile(bundlePath);
                resourceFile.read();

                // Print out resources
                ManagedResource[] resources = resourceFile.getResources();
                if (resources.length == 0) {
                    System.out.println("\t\tempty");
                }
                for (ManagedResource resource : resources) {
                    System.out.println("\t\t" + resource.toString());
                }
            }
        }
    }

    /**
     * Requires -path, -bundle, -id and -type; -locale is optional and defaults to the global
     * directory.
     */
    private static void addCommand(String[] arguments) throws IOException, IllegalArgumentException {
        path = pathArgument(arguments);
        if (path == null) {
            throw new IllegalArgumentException("Path to i18n structure must" +
                    " be set!");
        }
        locale = localeArgument(arguments);
        if (locale == null) {
            locale = EMPTY_STRING;
        }
        bundle = bundleArgument(arguments);
        if (bundle == null) {
            throw new IllegalArgumentException("Missing " + BUNDLE_ARG
                    + " argument");
        }
        id = idArgument(arguments);
        if (id == null) {
            throw new IllegalArgumentException("Missing " + ID_ARG
                    + " argument");
        }
        type = typeArgument(arguments);
        if (type == null) {
            throw new IllegalArgumentException("Missing " + TYPE_ARG
                    + " argument");
        }

        // Add into bundle
        assert bundle != null;
        assert id != null;
        // The resource content is always the last argument. In usage example 1 that is "New string
        // resource", which the shell passes as one token. With create true, a missing global
        // directory is created rather than reported.
        addResource(getPathToGlobal(path, true), locale, bundle, type, id,
                arguments[arguments.length - 1]);
    }

    /**
     * Deletes a single resource when -id is given, otherwise the whole bundle; -type is parsed but
     * not used afterwards.
     */
    private static void deleteCommand(String[] arguments) throws Exception {
        path = pathArgument(arguments);
        locale = localeArgument(arguments);
        bundle = bundleArgument(arguments);
        id = idArgument(arguments);
        type = typeArgument(arguments);
        if (locale == null) {
            locale = EMPTY_STRING;
        }
        if (bundle == null) {
            throw new IllegalArgumentException("Missing " + BUNDLE_ARG
                    + " argument!");
        }
        if (id != null) {
            deleteResource(getPathToGlobal(path, true), locale, bundle, id);
        }
        else {
            // No id was parsed, so any argument starting with "-id" means the option was misplaced
            // (for example as the last token, with no value after it) or misspelled (such as
            // "-ids"). Failing here stops the whole bundle from being deleted by mistake.
            for (String arg : arguments) {
                if (arg.startsWith(ID_ARG)) {
                    throw new IllegalArgumentException("Wrong " + ID_ARG
                            + " argument!");
                }
            }
            deleteBundle(getPathToGlobal(path, true), locale, bundle);
        }
    }

    /**
     * Each helper below casts the result of handleArgument to the type it returns for its option
     * name.
     */
    private static ResourceType typeArgument(String[] arguments) {
        return (ResourceType) handleArgument(TYPE_ARG, arguments);
    }

    private static Integer idArgument(String[] arguments) {
        return (Integer) handleArgument(ID_ARG, arguments);
    }

    private static String bundleArgument(String[] arguments) {
        return (String) handleArgument(BUNDLE_ARG, arguments);
    }

    private static String localeArgument(String[] arguments) {
        return (String) handleArgument(LOCALE_ARG, arguments);
    }

    private static String pathArgument(String[] arguments) {
        return (String) handleArgument(PATH_ARG, arguments);
    }

    /**
     * Gets really specified argument from arguments.
     *
     * @param name      argument name (eg. -id)
     * @param arguments arguments passed to this class
     * @return argument value if argument exists in arguments,
     *         null otherwise
     * @throws RuntimeException
     */
    private static Object handleArgument(String name, String[] arguments)
            throws RuntimeException {
        assert name != null;
        assert arguments != null;

        String value;
        for (int i = 0; i < arguments.length - 1; i++) {
            value = arguments[i + 1];

            if (arguments[i].equals(name)) {
                if (name.equals(ID_ARG)) {
                    // A non-numeric value throws NumberFormatException here, and it reaches main's
                    // general handler.
                    int parseInt = Integer.parseInt(value);
                    if (parseInt < 0) {
                        throw new IllegalArgumentException("Value for id" +
                                " argument cannot be negative!");
                    }
                    return parseInt;
                }
                else if (name.equals(TYPE_ARG)) {
                    // Any type value other than "string" or "binary" falls through and is returned
                    // as the raw String.
                    if (value.equals("string")) {
                        return ResourceType.STRING;
                    }
                    else if (value.equals("binary")) {
                        return ResourceType.BINARY;
                    }
                }
                return value;
            }
        }

        return null;
    }

    /**
     * Returns global directory which is expected as a direct child of
     * given path.
     *
     * @param basePath path that contains global location
     * @param create   will create global directory under given
     *                 path if true
     * @return global directory
     * @throws IOException if global directory doesn't exist and create
     *                     is false
     */
    private static File getPathToGlobal(String basePath, boolean create)
            throws IOException {
        assert basePath != null;

        // Test if path exists
        File base = new File(basePath);
        if (!base.isDirectory()) {
            throw new IOException("Specified path doesn't refer to a " +
                    "directory.");
        }

        // Find and return global dir
        File[] dirs = base.listFiles(i18nutils.directoryFilter);
        for (File dir : dirs) {
            if (dir.getName().equals(GLOBAL)) {
                return dir;
            }
        }

        // Global doesn't exist, what to do?
        if (create) {
            // create global direcotry
            File dir = new File(base, GLOBAL);
            // The result of mkdirs is not checked here. A failure to create the directory shows up
            // later, when bundleFile tries to create a locale directory or write a file inside it.
            dir.mkdirs();

            return dir;
        }
        else {
            // There is no global locale, throw Exception
            throw new IOException("Specified path doesn't contain" +
                    " i18n structure.");
        }
    }

    /**
     * Creates the bundle if needed, adds the resource to it, records the locale in the bundle's
     * metafile, and then writes the metafile before the bundle file.
     */
    private static void addResource(
            File globalDir, String locale, String bundle, ResourceType type,
            int id, String text) throws IOException {
        assert bundle != null;
        assert type != null;

        // The empty default locale must pass isValidLocale here, otherwise resources can't be
        // added to the global directory.
        if (locale == null || !i18nutils.isValidLocale(locale)) {
            throw new IOException("Invalid locale:" + locale);
        }

        // Open bundle file or creaty anew
        ResourceFile resourceFile;
        Metafile metafile;
        File bundleFile = bundleFile(globalDir, locale, bundle);
        // For a new bundle, the metafile may already exist because other locales use the same
        // bundle, so it is read first and only written fresh if reading fails.
        if (!bundleFile.exists()) {
            LOGGER.debug("Creating new bundle file: " + bundleFile);
            resourceFile = DefaultResourceFile.createEmpty(bundleFile);
            if (resourceFile == null) {
                throw new IOException("Can't create new bundle file: "
                        + bundleFile);
            }

            // For new bundle, create metafile
            metafile = new DefaultMetafile(globalDir, bundle);
            try {
                // Reading fills the metafile's locale list, so the later contains and addLocale
                // calls work on what is already stored.
                metafile.read();
            }
            catch (IOException e) {
                LOGGER.info("Creating new metafile: " + metafile);
                metafile.write();
            }
        }
        else {
            resourceFile = new DefaultResourceFile(bundleFile);

            // Read metafile for this bundle
            metafile = new DefaultMetafile(globalDir, bundle);
            LOGGER.debug("Reading metafile:" + metafile.getBundlename());
            // For an existing bundle file, the metafile is expected to exist, and a read failure
            // ends the command with an IOException.
            metafile.read();
        }
        LOGGER.debug("Reading resource bundle:" + bundle);
        // Existing resources are loaded before the new one is added, so the later write keeps
        // them.
        resourceFile.read();

        // Create resource
        ManagedResource resource = createManagedResource(id, type, text);

        // Add resource
        LOGGER.debug("Adding resource: " + resource);
        resourceFile.addResource(resource);

        // Update metafile
        if (!metafile.contains(locale)) {
            // Bundle exists, but current locale not yet => add it to metafile
            LOGGER.debug("Adding locale: " + locale + " into metafile.");
            metafile.addLocale(locale);
        }

        // Write metafile and resource bundle
        metafile.write();
        resourceFile.write();
    }

    /**
     * Returns the bundle file at given location, creating the locale
     * directory if needed.
     *
     * @throws IOException if the locale directory can't be created
     */
    private static File bundleFile(File globalDir, String locale, String bundle) throws IOException {
        // Find bundle file or create anew
        File localeDir = globalDir;
        if (locale.length() != 0) {
            localeDir = new File(globalDir, locale);
        }
        boolean localeExists = localeDir.exists() && localeDir.isDirectory();
        if (!localeExists) {
            // mkdirs also creates any missing parents. It returns false only when the directory
            // could not be made, because the directory is already known not to exist.
            if (!localeDir.mkdirs()) {
                throw new IOException("Can not create locale " +
                        localeDir.getAbsolutePath());
            }
        }

        // Open bundle file
        String fileName = bundle + ".res";
        return new File(localeDir, fileName);
    }

    /**
     * Unlike bundleFile, this never creates directories: a missing locale directory or bundle file
     * is reported as an IOException.
     */
    private static void deleteBundle(
            File globalDir, String locale, String bundle) throws IOException {
        if (locale == null || !i18nutils.isValidLocale(locale)) {
            throw new IOException("Invalid locale:" + locale);
        }

        File localeDir = globalDir;
        if (locale.length() != 0) {
            localeDir = new File(globalDir, locale);
        }
        boolean localeExists = localeDir.exists() && localeDir.isDirectory();
        if (!localeExists) {
            // This is wrong URI
            throw new IOException("Given locale doesn't exist!");
        }

        // Open bundle file
        String fileName = bundle + ".res";
        File bundleFile = new File(localeDir, fileName);
        if (!bundleFile.exists()) {
            // Nothing to delete, this is bad URI
            throw new IOException("Given resource bundle doesn't exist!");
        }

        // Get metafile for this bundle
        Metafile metafile = new DefaultMetafile(globalDir, bundle);
        LOGGER.debug("Reading metafile:" + metafile.getBundlename());
        metafile.read();

        // Delete bundle file
        bundleFile.delete();

        // Update metafile
        metafile.removeLocale(locale);

        // Write metafile
        metafile.write();
    }

    /**
     * Removes one resource by id from an existing bundle. The metafile's locale list is left as it
     * is because the bundle file still exists for this locale.
     */
    private static void deleteResource(File globalDir, String locale, String bundle,
                                       int id) throws IOException {
        // Unlike bundleFile and deleteBundle, there is no special case here for an empty locale
        // and no locale format check.
        File localeDir = new File(globalDir, locale);
        boolean localeExists = localeDir.exists() && localeDir.isDirectory();
        if (!localeExists) {
            // This is wrong URI
            throw new IOException("Given locale doesn't exist!");
        }

        // Open bundle file
        String fileName = bundle + ".res";
        File bundleFile = new File(localeDir, fileName);
        if (!bundleFile.exists()) {
            // Nothing to delete, this is bad URI
            throw new IOException("Given resource bundle doesn't exist!");
        }
        ResourceFile resourceFile = new DefaultResourceFile(bundleFile);

        // Open metafile for this bundle
        Metafile metafile = new DefaultMetafile(globalDir, bundle);
        LOGGER.debug("Reading metafile:" + metafile.getBundlename());
        // The metafile is read and written back unchanged; a missing metafile still makes the read
        // fail.
        metafile.read();
        LOGGER.debug("Reading resource bundle:" + bundle);
        resourceFile.read();

        // Delete resource
        LOGGER.debug("Deleting resource id:" + id);
        resourceFile.delete(id);

        // Update metafile
        /* There is nothing to update.
        * If user wants to delete all resources
        * under specified locale, he should
        * use bundle argument.
        */

        // Write metafile
        metafile.write();
        resourceFile.write();
    }

    /**
     * For STRING the text itself becomes the resource. For BINARY the text is a file path whose
     * bytes i18nutils reads.
     */
    private static ManagedResource createManagedResource(int id, ResourceType type,
                                                  String text) throws IOException {
        switch (type) {
            case STRING:
                return new DefaultManagedResource(text, id);
            case BINARY:
                // Read binary
                byte[] imageBytes = i18nutils
                        .getImageBytes(new File(text));
                return new DefaultManagedResource(imageBytes, id);
        }

        // The switch has no default branch, so Java requires a return after it; with only two
        // constants, both handled above, it is not reached for a non-null type.
        return null;
    }


    /**
     * The two kinds of resource accepted by the -type option.
     */
    private enum ResourceType {
        STRING,
        BINARY
    }
}
