/*
 * Shows a modal Swing dialog where the user picks a JAD or JAR file, a security domain and
 * debugger, profiler and network-monitor options, then sends install, run, stop, remove, pause and
 * resume requests for a device's application manager to an executor running on its own thread.
 * After start() registers this object as a device state listener, stateChanged waits for the
 * device held by deviceIdHolder to become CONNECTED. At that point it opens the device connection,
 * looks up the device manager, adapter, properties and AppManager, registers for AMS callbacks and
 * starts a new AmsExecImpl thread. Every request is wrapped in an AmsEvent and put to that
 * executor, so requests only work after that transition, and stop() halts the executor and drops
 * the callback. AMS events go on to an optional listener, and LastUserInput keeps the dialog's
 * choices from one opening to the next.
 */
package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.emulator.ui.frame.DeviceFrame;
import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.InstallException;
import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateListener;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;
import com.sun.jme.toolkit.deviceadapter.api.DeviceProperties;
import com.sun.jme.toolkit.deviceadapter.api.DevicePropertiesHolder;
import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.ueiproxy.AppManagerHelper;
import com.sun.jme.toolkit.ueiproxy.ExceptionTranslator;
import com.sun.jme.toolkit.ueiproxy.MIDletSuiteDescriptor;
import com.sun.jme.toolkit.ueiproxy.RunOptions;
import com.sun.jme.toolkit.ui.util.LocalizedAction;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Run MIDlet Suite action is used to display dialog for executing MIDlet suite.
 */
public class RunMIDletSuiteAction extends LocalizedAction implements AppEventListener, DeviceStateListener {

    /**
     * Name used both to look up the AppManager object on the device connection and to register and
     * unregister this object's AppEventListener callback on it.
     */
    private static final String APP_MANAGER = "AppManager";
    private static final Logger LOGGER = Logger.getLogger(RunMIDletSuiteAction.class);

    private DeviceConnectionManager deviceConnectionManager;
    private DeviceFrame deviceFrame;
    private AppManager appManager;
    /**
     * Shared holder of the current device id, read again at each use, so the owner can change
     * which device later lookups and the stateChanged match refer to.
     */
    private AtomicInteger deviceIdHolder;
    /**
     * Opened in stateChanged when the device connects and stays null until then; stop() and
     * handleAppEvent use it to unregister the AppManager callback.
     */
    private ObjectServerConnection deviceConnection;
    private ObjectServerConnection deviceManagerConnection;
    /**
     * Properties of the connected device; they supply the profile and security domains, so the
     * dialog methods need stateChanged to have run first.
     */
    private DeviceProperties devProperties;
    private DeviceManager deviceManager;
    private DeviceAdapter deviceAdapter;
    /**
     * When true, the next application event runs a deferred executeMIDletSuite call on the
     * AppManager, and the flag is cleared first so only one event triggers it.
     */
    private boolean waitStopMIDlet = false;
    /**
     * Path passed into the install-problem message shown when an InstallException reaches
     * runDialogAmsAction.
     */
    private String path;
    private String domain;
    /**
     * URL of the last queued install or run; getUrl returns it once and then clears it.
     */
    private String url;
    private boolean removeMIDletSuite;
    private RunOptions runOptions;
    private String dialogTitle;
    private String suitePath;
    private AppEventListener appEventListener;
    /**
     * Runs queued AmsEvents on its own thread; a new one is created and started on each CONNECTED
     * transition of the held device.
     */
    private AmsExecImpl amsExecutor;
    /**
     * Choices kept for the life of this action, so each new RunOptionsDialog opens with the user's
     * previous settings.
     */
    private LastUserInput lastUserInput = new LastUserInput();
    /**
     * Passed to AmsExecImpl only when it is created, so it must be set before the device connects
     * to have any effect.
     */
    private boolean amsIndication = false;

    /**
     * Sets listener for AMS events
     *
     * @param appEventListener listener for AMS events
     */
    public void setAppEventListener(AppEventListener appEventListener) {
        // This listener receives every event forwarded by handleAmsEvent, plus a
        // handleAmsEvent(null, -1) call right after the AppManager callback is registered.
        this.appEventListener = appEventListener;
    }

    /**
     * Registers this object with the "DeviceRegistrationManager" object on the device manager
     * connection, through its named add and remove methods. Failures are only logged, which leaves
     * the action without state callbacks and so without a device connection.
     */
    public void start() {
        try {
            deviceManagerConnection.registerCallback("DeviceRegistrationManager", DeviceStateListener.class, this,
                    "addDeviceStateListener", "removeDeviceStateListener");
        } catch (Exception e) {
            LOGGER.error("Failed to start on device " + deviceIdHolder.get(), e);
        }
    }

    /**
     * Sets amsIndication field.
     *
     * @param amsIndication the value of amsIndication field.
     */
    public void setAmsIndication(boolean amsIndication) {
        this.amsIndication = amsIndication;
    }

    /**
     * Acts only when the id matches the held device and the new state's name equals that of
     * CONNECTED. States are compared by name rather than by instance, and every other change is
     * only logged.
     */
    public void stateChanged(int deviceId, DeviceState oldState, DeviceState newState) {
        LOGGER.debug("stateChanged(),deviceId: " + deviceId + ", oldState: " + oldState + ", newState: " + newState);
        if (deviceId == deviceIdHolder.get() && DeviceState.CONNECTED.getName().equals(newState.getName())) {
            try {
                // The order matters: the device manager gives the registration whose adapter name
                // selects the DeviceAdapter, and the adapter gives the properties whose profile
                // the executor needs. The AppManager comes from the device connection opened
                // first.
                deviceConnection = deviceConnectionManager.openDeviceConnection(deviceIdHolder.get());
                deviceManager = deviceManagerConnection.findObject(DeviceManager.class, "DeviceManager");
                String adapter = deviceManager.getDeviceRegistration(deviceIdHolder.get()).getAdapter();
                deviceAdapter = deviceManagerConnection.findObject(DeviceAdapter.class, adapter);
                devProperties = deviceAdapter.getDeviceProperties(deviceIdHolder.get());
                appManager = deviceConnection.findObject(AppManager.class, APP_MANAGER);
                // The AMS callback and the (null, -1) notice to the listener happen only when the
                // device exposes an AppManager; without one the executor is still started.
                if (appManager != null) {
                    deviceConnection.registerCallback(APP_MANAGER, AppEventListener.class, this,
                            "addAppEventListener", "removeAppEventListener");
                    if (appEventListener != null) {
                        appEventListener.handleAmsEvent(null, -1);
                    }
                }
                // A new executor is built from the device frame, device connection, amsIndication
                // and profile for each CONNECTED event. An exception in any earlier step skips
                // this, leaving amsExecutor unchanged.
                amsExecutor = new AmsExecImpl(deviceFrame, deviceConnection, amsIndication,
                        devProperties.getProfile());
                (new Thread(amsExecutor)).start();
            } catch (Exception e) {
                LOGGER.error("Failed to register a AppEventListener object3", e);
            }
        }
    }

    /**
     * Stops the executor before it removes the AppManager callback. Any exception, including a
     * NullPointerException when the device never connected, is logged at debug level and not
     * rethrown.
     */
    public void stop() throws Exception {
        try {
            amsExecutor.stop();
            deviceConnection.unregisterCallback("AppManager", this);
        } catch (Exception e) {
            LOGGER.debug("Exception while unregistering  listener of device "
                    + deviceIdHolder.get(), e);
        }
    }

    /**
     * Sets the holder of the current device id.
     *
     * @param deviceIdHolder the holder of the current device id
     */
    public void setDeviceIdHolder(AtomicInteger deviceIdHolder) {
        // The same holder object is read by every later call, not copied, so the owner's updates
        // are seen here.
        this.deviceIdHolder = deviceIdHolder;
    }

    /**
     * Sets the application selecting dialog title
     *
     * @param key resource text key
     */
    public void setDialogTitle(String key) {
        // The key is resolved at once, so the title text is fixed when this setter runs.
        this.dialogTitle = ToolkitResources.getString(key);
    }

    /**
     * Sets the label text of the suite path field
     *
     * @param key resource text key
     */
    public void setSuitePath(String key) {
        // Resolved at once to the label text shown beside the path field in the dialog.
        this.suitePath = ToolkitResources.getString(key);
    }

    /**
     * Sets the connection manager for the device.
     *
     * @param deviceConnectionManager the connection manager for the device
     */
    public void setDeviceConnectionManager(DeviceConnectionManager deviceConnectionManager) {
        this.deviceConnectionManager = deviceConnectionManager;
    }

    /**
     * Sets the connection to the device manager.
     *
     * @param deviceManagerConnection the connection to the device manager
     */
    public void setDeviceManagerConnection(ObjectServerConnection deviceManagerConnection) {
        this.deviceManagerConnection = deviceManagerConnection;
    }

    /**
     * Sets the device frame that is used for the device.
     *
     * @param deviceFrame the device frame that is used for the device
     */
    public void setDeviceFrame(DeviceFrame deviceFrame) {
        // Used as the parent for the dialog, the file chooser and error messages, and handed to
        // each new AmsExecImpl.
        this.deviceFrame = deviceFrame;
    }

    /**
     * Uses the "apps" directory of the toolkit home, if present, as the initial
     * directory for selecting applications.
     *
     * @param toolkitHome the toolkit home directory
     */
    public void setToolkitHome(String toolkitHome) {
        // Only an existing directory is kept; otherwise the remembered folder stays null and the
        // file chooser opens in its default directory.
        File file = new File(new File(toolkitHome), "apps"); //NOI18N
        if (file.exists() && file.isDirectory()) {
            lastUserInput.setAppsDir(file);
        }
    }

    /**
     * Splits the device's security-domain property into the entries offered by the dialog's combo
     * box; it needs devProperties from stateChanged.
     */
    private String[] getSecurityDomains() throws Exception {
        return DevicePropertiesHolder.splitString(devProperties.getSecurityDomains());
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent evt) {
        runDialogAmsAction();
    }

    /**
     * Runs action showing a dialog.
     *
     * @return true if the suite was queued for installation or run
     */
    public boolean runDialogAmsAction() {
        // Shows both the file and domain row and the option panels, with no descriptor, so a
        // confirmed dialog is handled by executeMIDletSuite.
        return runDialogAmsAction(true, true, null, dialogTitle);
    }

    /**
     * Runs action showing a dialog.
     * @param selectApp indicates that dialog will be for application selecting
     * @param selectClass indicates that dialog will be for class in application selecting
     * @param descriptor application descriptor
     * @param title dialog title
     *
     * @return true if the suite was queued for installation or run
     */
    public boolean runDialogAmsAction(boolean selectApp, boolean selectClass,
                                      MIDletSuiteDescriptor descriptor, String title) {
        // Stays null on success or cancel. Any non-null value is logged and shown in the finally
        // block, including the early return for an empty location.
        String message = null;
        // Profiles starting with "IMP" use IMLET resource keys and all others use MIDLET. For
        // example, profile "IMP-NG" with a failure gives the key "RUN_IMLET_SUITE.FAILED".
        String entity = devProperties.getProfile().startsWith("IMP") ? "IMLET" : "MIDLET";
        try {
            String[] domains = getSecurityDomains();

            RunOptionsDialog dlg = new RunOptionsDialog(
                    selectApp,
                    selectClass,
                    descriptor,
                    deviceFrame,
                    title,
                    domains);
            dlg.pack();
            dlg.setResizable(false);
            dlg.setLocationRelativeTo(deviceFrame);
            // The dialog is modal, so setVisible(true) blocks until OK or Cancel hides it, and
            // only then are its fields read.
            dlg.setModal(true);
            dlg.setVisible(true);
            // True only after OK; Cancel or closing the window leads to the final return false.
            if (dlg.getValue()) {
                String url = null;
                String domain = null;
                RunOptions options = null;
                // Run options are read only when selectClass is true, because only then were the
                // option check boxes built; otherwise options stay null.
                if (selectClass) {
                    options = dlg.getRunOptions();
                }
                if (selectApp) {
                    url = dlg.getJadOrJarPath();
                    // A blank or whitespace-only path such as "  " is rejected with the localized
                    // incorrect-location message and nothing is queued.
                    if ((url == null) || (url.trim().length() == 0)) {
                        message = ToolkitResources.getString("RUN_" + entity + "_SUITE.INCORRECT_LOCATION");
                        return false;
                    } else {
                        domain = dlg.getDomain();
                    }
                }
                // With both flags the chosen file is queued to run with the options. With only
                // selectApp it is installed with runAfterInstall set, and with only selectClass
                // the chosen class of the given descriptor is run.
                if (selectApp && selectClass) {
                    executeMIDletSuite(url, domain, options);
                } else {
                    if (selectApp) {
                        return installMIDletSuite(url, true, domain);
                    } else {
                        return runMIDletSuite(descriptor, dlg.getClassName(), options);
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            if (e instanceof InstallException) {
                InstallException ie = (InstallException) e;
                message = ToolkitResources.format("RUN_MIDLET_SUITE.DEPLOYING_APPLICATION_PROBLEM",
                        new String[]{path, ExceptionTranslator.messageForInstallException(ie, true)});
            } else {
                message = ToolkitResources.format("RUN_" + entity + "_SUITE.FAILED", e);
            }
            return false;
        } finally {
            // Because this runs after every return above, the error dialog is shown before the
            // caller receives false.
            if (message != null) {
                LOGGER.error(message);
                JOptionPane.showMessageDialog(deviceFrame,
                        message,
                        ToolkitResources.getString("RUN_MIDLET_SUITE.ERROR_TITLE"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Reads value of the removeMIDletSuite property and asynchronously queues execution
     * of the MIDlet suite.
     *
     * @param url
     * @param options
     * @throws IOException
     */
    public void executeMIDletSuite(String url, String domain, RunOptions options) throws IOException {
        // The remove-after-run setting is read from the device's work directory on each call, so a
        // change there applies to the next run. If that read fails, the exception leaves before
        // url, domain or the queue are touched.
        boolean removeMIDletSuite = AppManagerHelper.isRemoveMIDletSuite(deviceManager.getDeviceWorkDirectory(deviceIdHolder.get()));
        this.url = url;
        this.domain = domain;
        // Queues the event and returns without waiting for the device to run it.
        amsExecutor.put(new AmsEvent(url, domain, options, removeMIDletSuite));
    }

    /**
     * Asynchronously call stopMidletSuite method.
     * @param descriptor midlet suite descriptor
     */
    public void stopMIDletSuite(MIDletSuiteDescriptor descriptor) {
        // Stop, pause and resume name their target by suite name, vendor and running class name;
        // remove uses only name and vendor.
        amsExecutor.put(new AmsEvent(AmsEvent.STOP, descriptor.getName(),
                descriptor.getVendor(), descriptor.getRunningClassName()));
    }

    /**
     * Asynchronously call removeMIDletSuite method.
     * @param descriptor midlet suite descriptor
     */
    public void removeMIDletSuite(MIDletSuiteDescriptor descriptor) {
        amsExecutor.put(new AmsEvent(AmsEvent.REMOVE, descriptor.getName(), descriptor.getVendor()));
    }

    /**
     * Asynchronously call pauseMIDlet method.
     * @param descriptor midlet suite descriptor
     */
    public void pauseMIDlet(MIDletSuiteDescriptor descriptor) {
        amsExecutor.put(new AmsEvent(AmsEvent.PAUSE, descriptor.getName(),
                descriptor.getVendor(), descriptor.getRunningClassName()));
    }

    /**
     * Asynchronously call resumeMIDlet method.
     * @param descriptor midlet suite descriptor
     */
    public void resumeMIDlet(MIDletSuiteDescriptor descriptor) {
        amsExecutor.put(new AmsEvent(AmsEvent.RESUME, descriptor.getName(),
                descriptor.getVendor(), descriptor.getRunningClassName()));
    }


    /**
     * Every event is ignored unless a deferred run is pending. The pending run uses the stored
     * url, domain, remove flag and run-option flags, and afterwards this object stops listening to
     * the AppManager.
     */
    public void handleAppEvent(int eventCode, String name, int error) {
        if (waitStopMIDlet) {
            waitStopMIDlet = false;
            try {
                appManager.executeMIDletSuite(url, true, domain, removeMIDletSuite,
                        AppManagerHelper.constructRunFlags(runOptions));
                deviceConnection.unregisterCallback(APP_MANAGER, this);
            } catch (Exception e) {
                LOGGER.error("Failed to call a method on the AppManagerService object", e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handleAmsEvent(byte[] xml, int eventType) {
        // Forwards AMS events unchanged; with no listener set they are dropped.
        if (appEventListener != null) {
            appEventListener.handleAmsEvent(xml, eventType);
        }
    }

    /**
     * Asynchronously call installMidletSuite method.
     * @param url location of the Java Application Descriptor file on the local file system
     * @param runAfterInstall Flag which defines whether to run the MIDlet Suite after the installation;
     *                        if this parameter is set to true - run application after installation,
     *                        otherwise only install application.
     * @param domain security domain of application
     * @return always true, once the installation has been queued
     */
    public boolean installMIDletSuite(String url, boolean runAfterInstall, String domain) {
        // Stores url and domain for the read-once getters; the queued event carries only these two
        // values.
        this.url = url;
        this.domain = domain;
        amsExecutor.put(new AmsEvent(url, domain));
        return true;
    }


    /**
     * Returns last specified security domain of the MIDlet suite to run.
     *
     * @return Last specified security domain of the MIDlet suite to run
     */
    public String getDomain() {
        // Read and clear: the first call after a request returns its domain, and later calls
        // return null until another request stores one.
        String res = domain;
        domain = null;
        return res;
    }

    /**
     * Returns last specified URL of the MIDlet suite to run.
     *
     * @return Last specified URL of the MIDlet suite to run
     */
    public String getUrl() {
        // Same read-and-clear rule as getDomain, applied to the URL.
        String res = url;
        url = null;
        return res;
    }

    /**
     * Returns descriptors of the installed MIDlet suites.
     *
     * @return Descriptors of the installed MIDlet suites.
     *
     * @throws com.sun.jme.toolkit.device.appmanager.AppManagerException
     *          or the communication problem between the proxy object and the
     *          remote object
     */
    public MIDletSuiteDescriptor[] getMIDletSuitesDescriptors() throws AppManagerException {
        // Needs the appManager found in stateChanged, so it works only after the device has
        // connected and exposes an AppManager.
        return MIDletSuiteDescriptor.getSuitesDescriptors(appManager);
    }

    /**
     * Asynchronously call runMidletSuite method.
     * @param descriptor the MIDlet suite identification data
     * @param midletClassName  the main MIDlet class name
     * @param options  run options
     * @return always true, once the run has been queued
     */
    public boolean runMIDletSuite(MIDletSuiteDescriptor descriptor, String midletClassName, RunOptions options) {
        // The event carries the chosen class name and options, and true is returned as soon as it
        // is queued, whatever later happens on the device.
        amsExecutor.put(new AmsEvent(AmsEvent.RUN, descriptor.getName(),
                descriptor.getVendor(), midletClassName, options));
        return true;
    }

    /**
     * Plain holder written by the dialog's listeners as the user clicks and read when the next
     * dialog is built. Its domain is separate from the outer url and domain fields.
     */
    private class LastUserInput {
        /**
         * Folder the file chooser opens in when the typed path gives no usable directory; set from
         * toolkit home, a typed directory or the last approved file's parent.
         */
        private File appsDir = null;
        private boolean debug = false;
        private boolean debugSuspend = false;
        private boolean netmon = false;
        private boolean netmonSuspend = false;
        private boolean profile = false;
        private boolean profileSystem = false;
        /**
         * Last domain picked in the combo box; when set, it is preselected instead of the
         * "maximum" default.
         */
        private String domain = null;

        public File getAppsDir() {
            return appsDir;
        }

        public void setAppsDir(File appsDir) {
            this.appsDir = appsDir;
        }

        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public boolean isDebugSuspend() {
            return debugSuspend;
        }

        public void setDebugSuspend(boolean debugSuspend) {
            this.debugSuspend = debugSuspend;
        }

        public boolean isNetmon() {
            return netmon;
        }

        public void setNetmon(boolean netmon) {
            this.netmon = netmon;
        }

        public boolean isNetmonSuspend() {
            return netmonSuspend;
        }

        public void setNetmonSuspend(boolean netmonSuspend) {
            this.netmonSuspend = netmonSuspend;
        }

        public boolean isProfile() {
            return profile;
        }

        public void setProfile(boolean profile) {
            this.profile = profile;
        }

        public boolean isProfileSystem() {
            return profileSystem;
        }

        public void setProfileSystem(boolean profileSystem) {
            this.profileSystem = profileSystem;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }
    }

    /**
     * Dialog for execution MIDlet suite.
     */
    public class RunOptionsDialog extends JDialog {

        private JTextField appPath;
        private JComboBox domainComboBox;
        private JComboBox listMIDlets;
        private JCheckBox debugCheckBox;
        private JCheckBox suspendForDebuggerCheckBox;
        private JCheckBox profileCheckBox;
        private JCheckBox profileSystemClassesCheckBox;
        private JCheckBox networkMonitorCheckBox;
        private JCheckBox suspendForNetworkMonitorCheckBox;
        private JButton cancelButton;
        private JButton okButton;
        /**
         * Set true by OK and false by Cancel, and read through getValue after the modal dialog
         * closes.
         */
        private boolean value;
        private MIDletSuiteDescriptor descriptor;

        /**
         * Builds a GridBagLayout grid. Row 0 holds the path label, field and Browse button when
         * selectApp is set, or otherwise the suite name or MIDlet chooser, and row 1 holds the
         * domain combo. Rows 2 to 4 hold the debugger, profiler and network panels when
         * selectClass is set, and row 5 holds OK and Cancel.
         */
        public RunOptionsDialog(boolean selectApp,
                                boolean selectClass,
                                MIDletSuiteDescriptor descriptor,
                                Frame frame,
                                String title,
                                String[] domains) {
            super(frame, title);
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            getContentPane().add(panel);

            this.descriptor = descriptor;
            if (selectApp) {
                final JFileChooser fchooser = new JFileChooser();
                // Both JAD and JAR filters are offered, with the JAD filter selected first.
                ExtensionFilter fileFilter = new ExtensionFilter("jad"); //NOI18N

                fchooser.addChoosableFileFilter(fileFilter);
                fchooser.addChoosableFileFilter(new ExtensionFilter("jar")); //NOI18N
                fchooser.setFileFilter(fileFilter);

                panel.add(new JLabel(suitePath),
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));

                appPath = new JTextField();
                // Fixes the width at 200 pixels at the field's natural height, so an empty field
                // keeps a usable width in the grid.
                appPath.setPreferredSize(new Dimension(200, appPath.getPreferredSize().height));
                appPath.setMinimumSize(new Dimension(200, appPath.getPreferredSize().height));
                  panel.add(appPath,
                        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));

                JButton browseButton = new JButton();
                ToolkitResources.setLocalizedText(browseButton,
                        ToolkitResources.getString("RUN_MIDLET_SUITE.BROWSE"));
                browseButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        // Picks the start folder from the typed text: a directory is used as is,
                        // and a file's parent is used if it is a directory. For example,
                        // "/x/app.jad" under an existing /x opens /x, while an empty field gives a
                        // null parent and falls back to the remembered apps folder.
                        File file = null;
                        String text = appPath.getText();
                        if (text != null) {
                            file = new File(text);
                            if (!file.isDirectory()) {
                                file = file.getParentFile();
                            }
                            if (file != null && !file.isDirectory()) {
                                file = null;
                            }
                        }
                        if (file == null) {
                            file = lastUserInput.getAppsDir();
                        } else {
                            // A usable folder from the typed path replaces the remembered one for
                            // later dialogs.
                            lastUserInput.setAppsDir(file);
                        }
                        fchooser.setCurrentDirectory(file);
                        if (fchooser.showOpenDialog(deviceFrame) == JFileChooser.APPROVE_OPTION) {
                            file = fchooser.getSelectedFile();
                            // On approval the chosen file's parent is remembered and its absolute
                            // path replaces the text in the field.
                            lastUserInput.setAppsDir(file.getParentFile());
                            appPath.setText(file.getAbsolutePath());
                        }
                    }
                });
                panel.add(browseButton,
                        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));

                panel.add(new JLabel(ToolkitResources.getString("RUN_MIDLET_SUITE.SECURITY_DOMAINS")),
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));

                domainComboBox = new JComboBox(domains);
                // Each entry is shown under a localized label looked up as
                // "RUN_MIDLET_SUITE.SECURITY_DOMAIN." plus the upper-cased domain. For example,
                // "maximum" looks up "...SECURITY_DOMAIN.MAXIMUM", and with no such key the raw
                // string is shown.
                domainComboBox.setRenderer(new DefaultListCellRenderer() {
                    public Component getListCellRendererComponent(
                            JList list,
                            Object value,
                            int index,
                            boolean isSelected,
                            boolean cellHasFocus) {
                        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        if (value instanceof String) {
                            ResourceBundle bundle = ToolkitResources.getBundle();
                            try {
                                this.setText(bundle.getString("RUN_MIDLET_SUITE.SECURITY_DOMAIN." + ((String) value).toUpperCase()));
                            } catch (MissingResourceException e) {
                                this.setText((String) value);
                            }
                        }

                        return this;
                    }
                });
                domainComboBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // getDomain here resolves to the dialog's own method, so the raw combo
                        // value, not its label, is remembered.
                        lastUserInput.setDomain(getDomain());
                    }
                });
                // Preselects the remembered domain if there is one, or else "maximum" when the
                // device offers it; otherwise the combo keeps its initial selection.
                if (lastUserInput.getDomain() != null) {
                    domainComboBox.setSelectedItem(lastUserInput.getDomain());
                } else {
                    String defaultDomain = "maximum";
                    // The set serves only the membership test for the default domain.
                    Set domainsSet = new HashSet(Arrays.asList(domains));
                    if (domainsSet.contains(defaultDomain)) {
                        domainComboBox.setSelectedItem(defaultDomain);
                    }
                }
                panel.add(domainComboBox,
                        new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));
            } else {
                if (selectClass) {
                    // Needs a non-null descriptor in this branch. A single-MIDlet suite shows only
                    // the suite name, and getClassName then takes class index 0; several MIDlets
                    // get a combo of display names whose selected index picks the class.
                    if (descriptor.getMidletsCount() == 1) {
                        panel.add(new JLabel(descriptor.getName()),
                                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 5, 5, 5), 0, 0));
                    } else {
                        panel.add(new JLabel(ToolkitResources.getString("IMP-NG.INFO_IMLET_SUITE.IMLET_NAMES")),
                                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 5, 5, 0), 0, 0));

                        listMIDlets = new JComboBox(descriptor.getDisplayNames());
                        panel.add(listMIDlets,
                                new GridBagConstraints(1, 0, 0, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                new Insets(5, 5, 5, 5), 0, 0));
                    }
                }
            }
            if (selectClass) {
                JPanel debugPanel = new JPanel();
                debugPanel.setLayout(new BoxLayout(debugPanel, BoxLayout.Y_AXIS));
                debugPanel.setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("RUN_MIDLET_SUITE.DEBUGGER.TITLE")));
                // The label includes the device's JDWP port for the current device id, looked up
                // once when the dialog is built.
                debugCheckBox = new JCheckBox(
                        ToolkitResources.format("RUN_MIDLET_SUITE.USE_REMOTE_DEBUGGER",
                        deviceAdapter.getJdwpPort(deviceIdHolder.get())));
                debugCheckBox.setSelected(lastUserInput.isDebug());
                debugPanel.add(debugCheckBox);
                suspendForDebuggerCheckBox = new JCheckBox(
                        ToolkitResources.getString("RUN_MIDLET_SUITE.SUSPEND_FOR_DEBUGGER"));
                // Each suspend or system-classes box is enabled only while its parent option is
                // checked, both at build time from the remembered state and on every toggle.
                suspendForDebuggerCheckBox.setEnabled(debugCheckBox.isSelected());
                suspendForDebuggerCheckBox.setSelected(lastUserInput.isDebugSuspend());
                debugPanel.add(suspendForDebuggerCheckBox);
                debugCheckBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        suspendForDebuggerCheckBox.setEnabled(debugCheckBox.isSelected());
                        // Only the parent's state is saved here and the child saves its own, so a
                        // remembered suspend choice can stay checked while disabled.
                        lastUserInput.setDebug(debugCheckBox.isSelected());
                    }
                });
                suspendForDebuggerCheckBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        lastUserInput.setDebugSuspend(suspendForDebuggerCheckBox.isSelected());
                    }
                });
                panel.add(debugPanel,
                        new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));

                JPanel profilePanel = new JPanel();
                profilePanel.setLayout(new BoxLayout(profilePanel, BoxLayout.Y_AXIS));
                profilePanel.setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("RUN_MIDLET_SUITE.PROFILER.TITLE")));
                profileCheckBox = new JCheckBox(
                        ToolkitResources.getString("RUN_MIDLET_SUITE.PROFILE_APPLICATION"));
                profileCheckBox.setSelected(lastUserInput.isProfile());
                profilePanel.add(profileCheckBox);
                profileSystemClassesCheckBox = new JCheckBox(
                        ToolkitResources.getString("RUN_MIDLET_SUITE.PROFILE_SYSTEM_CLASSES"));
                profileSystemClassesCheckBox.setSelected(lastUserInput.isProfileSystem());
                profileSystemClassesCheckBox.setEnabled(profileCheckBox.isSelected());
                profilePanel.add(profileSystemClassesCheckBox);
                profileCheckBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        profileSystemClassesCheckBox.setEnabled(profileCheckBox.isSelected());
                        lastUserInput.setProfile(profileCheckBox.isSelected());
                    }
                });
                profileSystemClassesCheckBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        lastUserInput.setProfileSystem(profileSystemClassesCheckBox.isSelected());
                    }
                });
                panel.add(profilePanel,
                        new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));

                JPanel networkPanel = new JPanel();
                networkPanel.setLayout(new BoxLayout(networkPanel, BoxLayout.Y_AXIS));
                networkPanel.setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("RUN_MIDLET_SUITE.NETWORK_MONITOR")));
                networkMonitorCheckBox = new JCheckBox(
                        ToolkitResources.getString("RUN_MIDLET_SUITE.ENABLE_NETWORK_MONITOR"));
                networkMonitorCheckBox.setSelected(lastUserInput.isNetmon());
                networkPanel.add(networkMonitorCheckBox);
                suspendForNetworkMonitorCheckBox = new JCheckBox(
                        ToolkitResources.getString("RUN_MIDLET_SUITE.SUSPEND_FOR_NETWORK_MONITOR"));
                suspendForNetworkMonitorCheckBox.setSelected(lastUserInput.isNetmonSuspend());
                suspendForNetworkMonitorCheckBox.setEnabled(networkMonitorCheckBox.isSelected());
                networkPanel.add(suspendForNetworkMonitorCheckBox);
                networkMonitorCheckBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        suspendForNetworkMonitorCheckBox.setEnabled(networkMonitorCheckBox.isSelected());
                        lastUserInput.setNetmon(networkMonitorCheckBox.isSelected());
                    }
                });
                suspendForNetworkMonitorCheckBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        lastUserInput.setNetmonSuspend(suspendForNetworkMonitorCheckBox.isSelected());
                    }
                });
                panel.add(networkPanel,
                        new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));
            }

            JPanel buttonsPanel = new JPanel();
            okButton = new JButton();
            ToolkitResources.setLocalizedText(okButton, ToolkitResources.getString("RUN_MIDLET_SUITE.OK"));
            buttonsPanel.add(okButton);
            // OK and Cancel both hide the dialog, which ends the modal wait in runDialogAmsAction;
            // only OK sets value to true.
            okButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    value = true;
                }
            });
            cancelButton = new JButton();
            ToolkitResources.setLocalizedText(cancelButton, ToolkitResources.getString("RUN_MIDLET_SUITE.CANCEL"));
            buttonsPanel.add(cancelButton);
            cancelButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    value = false;
                }
            });
            panel.add(buttonsPanel,
                    new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 5, 5), 0, 0));
        }

        /**
         * Return security domain type selected.
         */
        public String getDomain() {
            // Returns the raw domain string from the device list, not the localized text shown by
            // the renderer.
            return (String) domainComboBox.getSelectedItem();
        }

        public boolean getValue() {
            return value;
        }

        public String getJadOrJarPath() {
            // Null when the dialog was built without the path field, that is, when selectApp was
            // false.
            if (appPath == null) {
                return null;
            }
            return appPath.getText();
        }

        /**
         * Maps the combo's selected index onto the descriptor's class names, or uses the first
         * class name when no combo was built for a single-MIDlet suite.
         */
        public String getClassName() {
            if (listMIDlets == null) {
                return descriptor.getClassNames()[0];
            } else {
                return descriptor.getClassNames()[listMIDlets.getSelectedIndex()];
            }
        }

        /**
         * Returns run options.
         *
         * @return Run options.
         */
        private RunOptions getRunOptions() {
            // Each suspend or system-classes flag is set only together with its parent option, so
            // a checked but disabled child box is ignored. It reads the check boxes built only
            // when selectClass is set.
            RunOptions options = new RunOptions();
            options.setDebug(debugCheckBox.isSelected());
            options.setSuspend(debugCheckBox.isSelected() && suspendForDebuggerCheckBox.isSelected());
            options.setNetworkMonitor(networkMonitorCheckBox.isSelected());
            options.setSuspendNetworkMonitor(networkMonitorCheckBox.isSelected()
                    && suspendForNetworkMonitorCheckBox.isSelected());
            options.setProfile(profileCheckBox.isSelected());
            options.setProfileSystem(profileCheckBox.isSelected() && profileSystemClassesCheckBox.isSelected());
            return options;
        }
    }

    /**
     * Accepts directories so the user can move between folders, and files whose lower-cased name
     * ends with "." plus the extension; for example, "Game.JAD" passes the jad filter.
     */
    private class ExtensionFilter extends FileFilter {

        private String ext;

        private ExtensionFilter(String ext) {
            this.ext = ext;
        }

        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            String fn = file.getName().toLowerCase();
            return fn.endsWith("." + ext.toLowerCase());
        }

        public String getDescription() {
            // The description comes from a resource key built from the upper-cased extension; for
            // example, jad gives "RUN_MIDLET_SUITE.FILTER.JAD".
            return ToolkitResources.getString("RUN_MIDLET_SUITE.FILTER." + ext.toUpperCase());
        }
    }
}
