package com.sun.jme.toolkit.deviceadapter.genericemulator;

import com.sun.jme.toolkit.util.CmdLineSplitter;
import com.sun.jme.toolkit.util.process.AbstractProcessRunner;
import com.sun.jme.toolkit.util.process.ProcessListener;
import com.sun.jme.toolkit.util.propstrparser.PropStringParser;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A class for starting and maintaining generic emulators.
 * An emulator is started by the runner using a command line template,
 * in which property keys are replaced with their values.
 * The properties are read from two sources:
 * <ul>
 * <li>from a property string with file-valued attributes</li>
 * <li>from a property string with string-valued attributes</li>
 * </ul>
 * Each property key (no matter, in which source) is replaced
 * in the final command line.
 * Some keys are defined by the runner itself for the concrete device:
 * <ul>
 * <li><code>%STDOUT_PORT_NUMBER%</code>, <code>%STDERR_PORT_NUMBER%</code>
 * and <code>%JDWP_PORT_NUMBER%</code>: UDP port numbers for the standard
 * output, the error output and the JDWP connection of the emulator.</li>
 * <li><code>%DEVICE_WORKDIR_PATH[_FS,_BS]%</code>: exact value and slash
 * and backwards slash-separated are provided; these values can be used
 * for specifying the filesystem path for the instance of the generic
 * emulator.</li>
 * <li><code>%DEVICE%</code>: skin name of the device.</li>
 * <li><code>%DEVICE_NAME%</code>: name of the device.</li>
 * <li><code>%DEVICE_ID%</code>: device ID.</li>
 * <li><code>%CONNECT_ARGS%</code>: command-line arguments used if
 * the emulator is started internally.</li>
 * </ul>
 *
 */
public final class GenericEmulatorRunner extends AbstractProcessRunner {
    /** Logger instance. */
    private static final Logger logger =
            Logger.getLogger(GenericEmulatorRunner.class);

    /** Logger instance that prints all the stdout methods of emulator JVM. */
    private static final Logger vmLogger = Logger.getLogger("VM");

    /** Property string defining file-valued command line attributes. */
    private String commandLineFileProperties;

    /** Property string defining string-valued command line attributes. */
    private String commandLineStringProperties;

    /** Command-line of the emulator being started. */
    private String commandLine;

    /** ID of the device, which will be emulated by running this emulator. */
    private int deviceId;

    /** Name of the device/emulation, which will be emulated. */
    private String deviceName;

    /** skin name of the device which will be emulated. */
    private String deviceSkin;

    /** command-line arguments used for VM creation. */
    private String[] connectArgs;

    /** The directory where the emulator process is started. */
    private File workdir;

    /** UDP port used for sending to device adapter information from stdout. */
    private int stdoutPortNumber;

    /** UDP port used for sending to device adapter information from stderr. */
    private int stderrPortNumber;

    /** UDP port used as JDWP port (for using with the Java Debugger). */
    private int jdwpPortNumber;

    /** Registry id to be used for device-manager in the emulator. */
    private int deviceManagerRegistryID;


    /**
     * Creates new instance of the runner.
     * 
     * @param listener process listener.
     */
    public GenericEmulatorRunner(final ProcessListener listener) {
        super(listener);
    }

    /**
     * Sets skin name of the device, which should be emulated.
     * 
     * @param skin skin name of the device, which should be emulated.
     */
    public void setDeviceSkin(final String skin) {
        this.deviceSkin = skin;
    }

    /**
     * Sets ID of the device which will be emulated by the emulator.
     * 
     * @param deviceId ID of the device.
     */
    public void setDeviceId(final int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets deviceManagerRegistryID.
     * 
     * @param deviceManagerRegistryID device manager registry id to be
     *        used for remoting.
     */
    public void setDeviceManagerRegistryID(
        final int deviceManagerRegistryID)
    {
        this.deviceManagerRegistryID = deviceManagerRegistryID;
    }

    /**
     * Sets name of the device, which will be emulated by the emulator.
     * 
     * @param name name of the device.
     */
    public void setDeviceName(final String name) {
        this.deviceName = name;
    }
    
    /**
     * Sets arguments for device VM.
     * 
     * @param args arguments for VM.
     */
    public void setConnectArgs(final String[] args) {
        this.connectArgs = args;
    }

    /**
     * Sets UDP number of the socket used for receiving
     * information from stdout of the emulator.
     * 
     * @param stdoutPortNumber UDP number of the socket used for receiving
     *        information from stdout of the emulator.
     */
    public void setStdoutPortNumber(final int stdoutPortNumber) {
        this.stdoutPortNumber = stdoutPortNumber;
    }

    /**
     * Sets UDP number of the socket used for receiving
     * information from stderr of the emulator.
     * 
     * @param stderrPortNumber UDP number of the socket used for receiving
     *        information from stderr of the emulator.
     */
    public void setStderrPortNumber(final int stderrPortNumber) {
        this.stderrPortNumber = stderrPortNumber;
    }

    /**
     * Sets number of JDWP (Java Debugger access port)
     * used by the emulator.
     * 
     * @param jdwpPortNumber number of JDWP (Java Debugger access port)
     *        used by the emulator.
     */
    public void setJdwpPortNumber(final int jdwpPortNumber) {
        this.jdwpPortNumber = jdwpPortNumber;
    }

    /**
     * Sets property string storing file-valued generic emulator
     * command-line attributes.
     * 
     * @param commandLineFileProperties property string storing file-valued
     *        generic emulator command-line attributes.
     */
    public void setCommandLineFileProperties(
            final String commandLineFileProperties) 
    {
        this.commandLineFileProperties = commandLineFileProperties;
    }

    /**
     * Sets property string storing string-valued generic
     * emulator command-line attributes.
     * 
     * @param commandLineStringProperties property string storing
     *        string-valued generic emulator command-line attributes.
     */
    public void setCommandLineStringProperties(
            final String commandLineStringProperties) 
    {
        this.commandLineStringProperties = commandLineStringProperties;
    }

    /**
     * Sets command-line used during execution.
     * 
     * @param newCmdLine command-line used during execution.
     */
    public void setCommandLine(final String newCmdLine) {
        this.commandLine = newCmdLine;
    }

    /**
     * Sets value for workdir.
     * 
     * @param newWorkdir value for workdir.
     */
    public void setWorkdir(final File newWorkdir) {
        this.workdir = newWorkdir;
    }

    /**
     * Method is called by AbstractProcessRunner to start a process for specific
     * emulator. Attributes from properties are parsed and added to commandLine,
     * then the commandline (converted to array) is executed.
     * 
     * @return a newly created process running generic emulator.
     *
     * @throws java.io.IOException if the process cannot be started.
     */
    protected Process startProcess() throws IOException {
        final List list = splitCommandLine();

        // Insert the additional system properties before the first '-D' argument.
        for (int i = 1; i < list.size(); i++) {
            if (((String) list.get(i)).startsWith("-D")) {
                list.add(i, "-Djava.net.useSystemProxies=true");
                // Inserting at the same index puts this property first, so the result is the
                // registry ID, then the proxy property, then the original -D item.
                list.add(i, "-Ddevice-manager.registry.id=" + deviceManagerRegistryID);
                break;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(
                    "Going to execute following command:");

            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                final String value = (String) iter.next();
                logger.debug(value);
            }
        }

        final String[] cmdWithArgs =
            new String[list.size()];

        // A null environment means the child inherits this JVM's environment; workdir becomes its
        // current directory.
        return Runtime.getRuntime().exec(
            (String[]) list.toArray(cmdWithArgs), null, workdir);
    }

    /**
     * Split the command line into arguments list.
     * Command-line attributes from commandLineFileProperties are added,
     * then commandLineStringProperties and then properties specific for
     * the concrete device (connectArgs, name, ...).
     *
     * @return list of commandLine attributes read from properties.
     */
    private List<String> splitCommandLine() {
        final CmdLineSplitter splitter = new CmdLineSplitter();

        // File properties are set first, then string properties, then the device-specific ones, so
        // a later setProperty for the same key may take the place of an earlier one.
        if (commandLineFileProperties != null) {
            addFileProperties(splitter,
                commandLineFileProperties);
        }

        if (commandLineStringProperties != null) {
            addStringProperties(splitter,
                commandLineStringProperties);
        }

        addCommonProperties(splitter);

        // Placeholders are replaced by the splitter while the template is being split.
        return splitter.splitCommandLine(commandLine);
    }

    /**
     * Define properties specific for the concrete device, which will be
     * emulated.
     * 
     * @param splitter a class for spliting the command-line into
     *        several attributes.
     */
    private void addCommonProperties(final CmdLineSplitter splitter) {
        splitter.setProperty("%DEVICE_ID%", Integer.toString(deviceId));
        splitter.setProperty("%DEVICE%", deviceSkin);
        splitter.setProperty("%DEVICE_NAME%", deviceName);
        // Throws NullPointerException if no connect arguments were set; filterConnectArgs never
        // returns null.
        splitter.setProperty("%CONNECT_ARGS%",
            createArgsString(connectArgs));

        // Throws NullPointerException if no work directory was set.
        addFileProperty(splitter,
            "DEVICE_WORKDIR_PATH", workdir);

        splitter.setProperty("%STDOUT_PORT_NUMBER%",
            Integer.toString(stdoutPortNumber));

        splitter.setProperty("%STDERR_PORT_NUMBER%",
            Integer.toString(stderrPortNumber));

        splitter.setProperty("%JDWP_PORT_NUMBER%",
            Integer.toString(jdwpPortNumber));
    }


    /**
     * Defines in the splitter properties as file attributes.
     * The value is parsed as a property string of the form:
     * <pre>
     * attribute1_name=attribute1_path
     * attribute2_name=attribute2_path
     * </pre>
     *
     * @param splitter a class for spliting the command-line into
     *        several attributes
     * @param value value of the attribute in form described above.
     */
    private static void addFileProperties(
            final CmdLineSplitter splitter, final String value)
    {
        for (Iterator iter =
                PropStringParser.createInstance(value).iterator(); iter.hasNext(); )
        {
            final Map.Entry entry = (Map.Entry) iter.next();

            addFileProperty(splitter,
                (String) entry.getKey(), new File((String) entry.getValue()));
        }
    }

    /**
     * Defines in the splitter properties as string attributes.
     * 
     * @param splitter a class for spliting the command-line into
     *        several attributes
     * @param value property string with name/value pairs.
     */
    private static void addStringProperties(
            final CmdLineSplitter splitter,
            final String value) 
    {
        for (Iterator iter =
                PropStringParser.createInstance(value).iterator(); iter.hasNext(); )
        {
            final Map.Entry entry = (Map.Entry) iter.next();

            // Keys are given without the percent signs; "FOO" becomes the placeholder %FOO%.
            splitter.setProperty("%" + (String) entry.getKey() + "%",
                (String) entry.getValue());
        }
    }

    /**
     * Defines in the splitter properties as file attribute.
     * 
     * @param splitter a class for spliting the command-line into
     *        several attributes.
     * @param name name of the file property.
     * @param file value of the file property.
     */
    private static void addFileProperty(
        final CmdLineSplitter splitter,
        final String name, final File file)
    {
        // Each file gets three forms; for example, on Windows C:\w\d gives _FS C:/w/d and _BS
        // C:\w\d, and on Unix /w/d gives _BS \w\d.
        final String fileValue = file.getAbsolutePath();
        final String fileFsValue = fileValue.replace(File.separatorChar, '/');
        final String fileBsValue = fileValue.replace(File.separatorChar, '\\');

        splitter.setProperty("%" + name + "%", fileValue);
        splitter.setProperty("%" + name + "_FS%", fileFsValue);
        splitter.setProperty("%" + name + "_BS%", fileBsValue);
    }

    /**
     * Concatenates array of arguments into command ine attribute,
     * splitting them by space and adding quotation.
     * 
     * @param args concatenates array of arguments into command ine attribute.
     * 
     * @return command-line attribute, which value is created by
     *         concatenation of args.
     */
    private static String createArgsString(final String[] args) {
        final StringBuilder argsString = new StringBuilder();

        // An empty array gives an empty string, so %CONNECT_ARGS% expands to nothing.
        if (args.length > 0) {
            CmdLineSplitter.appendQuotedValue(argsString, args[0]);

            for (int i = 1; i < args.length; i++) {
                argsString.append(' ');
                CmdLineSplitter.appendQuotedValue(argsString, args[i]);
            }
        }

        return argsString.toString();
    }

    /**
     * Called each time generic emulator prints something to std.out.
     * 
     * @param line single line of text printed to std out.
     */
    protected void handleOutput(final String line) {
        vmLogger.debug(line);
    }
}
